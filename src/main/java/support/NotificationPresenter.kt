package support

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import notification.PushMessage

import pl.quamerio.push.fcm.NotificationCancelReceiver
import pl.quamerio.push.fcm.NotificationOpenActivity
import pl.quamerio.push.fcm.NotificationOpenActivityApiLevel22OrLower

import serialization.MapSerializer

/**
 * Shows push messages as notifications: a tap opens [NotificationOpenActivity], removing one
 * reaches [NotificationCancelReceiver]; both get the message as [EXTRA_PUSH_MESSAGE].
 */
object NotificationPresenter {
    const val CHANNEL_ID = "quamerio_push"
    const val EXTRA_PUSH_MESSAGE = "pl.quamerio.push.fcm.EXTRA_PUSH_MESSAGE"

    fun show(context: Context, message: PushMessage) {
        notify(context, message, false)
    }

    /**
     * Shows the message again in place of its notification, without a new sound or vibration.
     */
    fun update(context: Context, message: PushMessage) {
        notify(context, message, true)
    }

    private fun notify(context: Context, message: PushMessage, onlyAlertOnce: Boolean) {
        // The id rule NotificationDataDownloadWorker matches: the key's hash code, or 0.
        val id = message.notificationKey()?.hashCode() ?: 0
        val extra = MapSerializer.serialize(message.toMap())
        // API 22 and lower open a different activity class; both get the same extra.
        val openActivity = if (Build.VERSION.SDK_INT <= 22) {
            NotificationOpenActivityApiLevel22OrLower::class.java
        } else {
            NotificationOpenActivity::class.java
        }
        // NEW_TASK, because the activity is started from a notification, outside any task.
        val open = Intent(context, openActivity)
                .putExtra(EXTRA_PUSH_MESSAGE, extra)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val cancel = Intent(context, NotificationCancelReceiver::class.java).putExtra(EXTRA_PUSH_MESSAGE, extra)
        // FLAG_UPDATE_CURRENT lets an update put the new extra into the existing PendingIntent
        // with the same id. FLAG_IMMUTABLE is required from API 31.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        // Messages whose keys have the same hash code, or have no key (id 0), share the
        // notification and both PendingIntents, so the later one replaces the earlier.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(message.title)
                .setContentText(message.body)
                .setAutoCancel(true)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setContentIntent(PendingIntent.getActivity(context, id, open, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, id, cancel, flags))
                .build()
        // Posting with an id already shown replaces that notification instead of adding one.
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
