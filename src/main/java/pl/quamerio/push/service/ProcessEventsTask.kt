package pl.quamerio.push.service

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the stored events to the platform and clears them once it accepted them.
 * [onDone] gets whether they were sent.
 */
class ProcessEventsTask(context: Context, private val onDone: ((Boolean) -> Unit)?) : Runnable {
    /**
     * The application context is kept so that the task holds no activity.
     */
    private val context = context.applicationContext

    override fun run() {
        // When nothing is stored, the default "[]" gives an empty array.
        val events = JSONArray(PushPlatform.prefs(context).getString(PushPlatform.KEY_EVENTS, "[]"))
        val token = PushPlatform.token(context)
        // Nothing is posted when there are no events or no token, and then sent is false.
        val sent = events.length() > 0 && token != null &&
                PushPlatform.post(context, "/events", JSONObject().put("token", token).put("events", events))
        if (sent) {
            // The events are cleared only after the platform accepted them, so a failed post keeps
            // them for the next run.
            PushPlatform.prefs(context).edit().remove(PushPlatform.KEY_EVENTS).apply()
        }
        onDone?.invoke(sent)
    }
}
