package pl.quamerio.push.service

import android.content.Context
import android.content.SharedPreferences

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

import pl.quamerio.push.PushLog
import pl.quamerio.push.R

/**
 * The push platform, at the address in the string resource quamerio_platform_url, and what the
 * tasks keep for it: the registered token and the events not sent yet.
 */
object PushPlatform {
    const val KEY_TOKEN = "registered-token"
    const val KEY_EVENTS = "pending-events"

    /**
     * All tasks share this one preferences file.
     */
    fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences("quamerio_push", Context.MODE_PRIVATE)

    fun token(context: Context): String? = prefs(context).getString(KEY_TOKEN, null)

    /**
     * Keeps an event that could not be sent; [ProcessEventsTask] sends it later.
     */
    fun storeEvent(context: Context, event: JSONObject) {
        // Reads, appends and writes back the whole array as one string.
        val events = JSONArray(prefs(context).getString(KEY_EVENTS, "[]")).put(event)
        prefs(context).edit().putString(KEY_EVENTS, events.toString()).apply()
    }

    /**
     * Posts [body] as JSON to [path]; true when the platform accepted it.
     */
    fun post(context: Context, path: String, body: JSONObject): Boolean = runCatching {
        // The path is appended as it is, so it must start with "/", as all callers' paths do.
        val connection = URL(context.getString(R.string.quamerio_platform_url) + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // Kotlin's toByteArray encodes as UTF-8, which matches JSON.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // Only a 2xx status counts as accepted, and reading responseCode waits for the answer.
            connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    }.getOrElse {
        PushLog.e("Push platform cannot be reached: $it")
        false
    }
}
