package components

import android.content.Context

/**
 * The library's shared parts: the application context, set at start by [setup.PushInitializer],
 * and the handlers.
 */
class PushComponents {
    /**
     * Reading this before PushInitializer sets it throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    val cancelHandler = NotificationCancelHandler()

    companion object {
        val instance = PushComponents()
    }
}
