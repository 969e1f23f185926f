package pl.quamerio.push.service

import androidx.core.view.X0_2

import components.PushComponents

import org.json.JSONObject

/**
 * Sends the user update for the registered token to the platform.
 * [onDone] gets whether the platform accepted it.
 */
class UserUpdateTask(private val onDone: ((Boolean) -> Unit)?) : Runnable {
    override fun run() {
        val context = PushComponents.instance.context
        val token = PushPlatform.token(context)
        if (token == null) {
            X0_2.e("User cannot be updated - the device is not registered")
        }
        val updated = token != null && PushPlatform.post(context, "/users", JSONObject().put("token", token))
        onDone?.invoke(updated)
    }
}
