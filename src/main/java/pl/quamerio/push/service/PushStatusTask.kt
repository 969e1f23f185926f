package pl.quamerio.push.service

import components.PushComponents

import org.json.JSONObject

/**
 * Sends a push status to the platform; one that cannot be sent is stored for [EventsService].
 * [onDone] gets whether it was sent.
 */
class PushStatusTask(
        private val pushId: String?,
        private val status: Int,
        private val timestamp: String,
        private val actionId: String?,
        private val details: String?,
        private val onDone: ((Boolean) -> Unit)?
) : Runnable {
    override fun run() {
        // This needs PushComponents.context to be set before the task runs.
        val context = PushComponents.instance.context
        // A null pushId, actionId or details is left out of the event.
        val event = JSONObject()
                .put("pushId", pushId)
                .put("status", status)
                .put("timestamp", timestamp)
                .put("actionId", actionId)
                .put("details", details)
        val token = PushPlatform.token(context)
        // A copy gets the token, so the stored event holds none and the token current at send time
        // is used later.
        val sent = token != null && PushPlatform.post(context, "/push/status", JSONObject(event.toString()).put("token", token))
        if (!sent) {
            // The event is stored both when there is no token and when the post failed.
            PushPlatform.storeEvent(context, event)
        }
        onDone?.invoke(sent)
    }
}
