package androidx.core.view

import android.util.Log

/**
 * The push library's error log.
 */
object X0_2 {
    fun e(message: String) {
        Log.e("QuamerioPush", message)
    }
}
