package pl.quamerio.push.service

import components.PushComponents

import org.json.JSONObject

import pl.quamerio.push.PushLog

/**
 * Sends the user update for the registered token to the platform.
 * [onDone] gets whether the platform accepted it.
 */
class UserUpdateTask(private val onDone: ((Boolean) -> Unit)?) : Runnable {
    override fun run() {
        val context = PushComponents.instance.context
        val token = PushPlatform.token(context)
        // The error is only logged here. The next line gives false without posting.
        if (token == null) {
            PushLog.e("User cannot be updated - the device is not registered")
        }
        val updated = token != null && PushPlatform.post(context, "/users", JSONObject().put("token", token))
        onDone?.invoke(updated)
    }
}
