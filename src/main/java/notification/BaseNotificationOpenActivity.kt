package notification

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import pl.quamerio.push.web.WebviewActivity

import serialization.MapSerializer

import status.reportPushStatus

import support.NotificationPresenter

/**
 * Opened by a notification's tap: reports the message as "opened", then opens its http(s) link
 * in [WebviewActivity], or else the app, and closes.
 */
abstract class BaseNotificationOpenActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val message = intent.getStringExtra(NotificationPresenter.EXTRA_PUSH_MESSAGE)?.let {
            PushMessage(MapSerializer.deserialize(it))
        }
        if (message != null) {
            // The status is reported before the next screen opens, whatever that screen is.
            reportPushStatus(this, message.id, "opened")
            val url = message.url
            // The scheme is lowercased so that "HTTPS" links also open in the webview. No url or
            // no scheme leads to the app.
            val scheme = url?.let { Uri.parse(it).scheme?.lowercase() }
            val next = if (scheme == "http" || scheme == "https") {
                Intent(this, WebviewActivity::class.java).putExtra("pl.quamerio.push.web.extra-url", url)
            } else {
                // This is null when the app has no launch activity, and then nothing is started.
                packageManager.getLaunchIntentForPackage(packageName)
            }
            next?.let { startActivity(it) }
        }
        // The activity finishes in every case, also without a message, so it never stays open.
        finish()
    }
}
