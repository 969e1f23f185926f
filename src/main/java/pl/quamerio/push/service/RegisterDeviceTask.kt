package pl.quamerio.push.service

import android.content.Context

import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging

import org.json.JSONObject

import pl.quamerio.push.PushLog

/**
 * Registers the device's Firebase token at the platform and stores it for the other tasks.
 * Unless [force] is set, a token that is already registered is not sent again.
 * [onDone] gets whether the token is registered.
 */
class RegisterDeviceTask(context: Context, private val force: Boolean, private val onDone: ((Boolean) -> Unit)?) : Runnable {
    private val context = context.applicationContext

    override fun run() {
        // Without a FirebaseApp or Play services no token can be had, and registration ends here.
        val token = runCatching { Tasks.await(FirebaseMessaging.getInstance().token) }.getOrElse {
            PushLog.e("Device cannot be registered - no Firebase token: $it")
            onDone?.invoke(false)
            return
        }
        // Unless forced, an unchanged token is not sent again and still counts as registered.
        if (!force && token == PushPlatform.token(context)) {
            onDone?.invoke(true)
            return
        }
        val body = JSONObject().put("token", token).put("platform", "android").put("application", context.packageName)
        val registered = PushPlatform.post(context, "/devices", body)
        if (registered) {
            // The token is stored only once it is accepted, so after a failure the old value stays
            // and a later run posts again.
            PushPlatform.prefs(context).edit().putString(PushPlatform.KEY_TOKEN, token).apply()
        }
        onDone?.invoke(registered)
    }
}
