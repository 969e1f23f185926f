package pl.quamerio.push

import android.util.Log

/**
 * The push library's error log.
 */
object PushLog {
    fun e(message: String) {
        // All library errors share this tag, so they can be filtered in logcat together.
        Log.e("QuamerioPush", message)
    }
}
