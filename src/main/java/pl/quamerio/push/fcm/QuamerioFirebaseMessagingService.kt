/*
 * Handles incoming FCM messages and token changes. Each message is first forwarded to the activity
 * classes named in the quamerio_message_receivers array resource. If its data holds both id and
 * title, it is then shown as a notification and broadcast as a serialized map. A new token
 * restarts device registration.
 */
package pl.quamerio.push.fcm

import android.content.ComponentName
import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import notification.PushMessage

import pl.quamerio.push.R

import registration.DeviceRegistration

import serialization.MapSerializer

import support.NotificationPresenter

/**
 * An [FirebaseMessagingService] implementation, that handles Firebase Cloud Messaging events
 * needed by the push library.
 */
open class QuamerioFirebaseMessagingService : FirebaseMessagingService() {

    /**
     *  Forwards the message to the configured receivers and shows it if it is a push message.
     */
    final override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val context = applicationContext
        // A failure in forwarding, such as a missing resource or an activity that cannot be
        // started, stops the remaining forwards but is swallowed, so the notification step below
        // still runs.
        runCatching {
            val configs = context.applicationContext.resources.getStringArray(R.array.quamerio_message_receivers)
            for (config in configs) {
                val intent = Intent()
                intent.action = "pl.quamerio.push.REMOTE_MESSAGE_RECEIVED"
                intent.putExtra("extra-remote-message", remoteMessage)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Each array entry is a class name resolved inside this app's own package.
                // FLAG_ACTIVITY_NEW_TASK is set because the start comes from a service context
                // rather than an activity.
                intent.component = ComponentName(context.applicationContext.packageName, config)
                context.applicationContext.startActivity(intent)
            }
        }

        // A message counts as a push message only when its data contains both the id and title
        // keys. A null data map gives false.
        val isPushMessage = remoteMessage.data?.let { PushMessage(it) }?.let {
            it.containsKey("id") && it.containsKey("title")
        } == true
        if (isPushMessage && remoteMessage.data != null) {
            val data = PushMessage(remoteMessage.data)
            NotificationPresenter.show(applicationContext, data)
            val intent = Intent()
            intent.action = "pl.quamerio.push.fcm.PUSH_ACTION"
            // The data is flattened to a map and serialized to one string, so it fits in a single
            // extra.
            intent.putExtra(
                    "pl.quamerio.push.fcm.EXTRA_PUSH_MESSAGE",
                    MapSerializer.serialize(data.toMap())
            )
            sendBroadcast(intent)
        }
    }

    /**
     *  Starts the device registration after the token has changed.
     */
    final override fun onNewToken(token: String) {
        // The token argument itself is not used here.
        DeviceRegistration.start(applicationContext)
    }
}
