/*
 * Reads a serialized push message from the work input and, if its notification is still shown,
 * redraws it through NotificationPresenter.update. Every path returns a WorkSuccess, even when
 * input is missing.
 */
package pl.quamerio.push.fcm

import android.app.NotificationManager
import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import notification.PushMessage

import serialization.MapSerializer

import support.NotificationPresenter
import support.WorkSuccess

class NotificationDataDownloadWorker(private val appContext: Context, private val workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): WorkSuccess {
        // A missing push_message string ends the work right away and leaves every notification
        // unchanged.
        val message = workerParams.inputData.getString("push_message")?.let {
            PushMessage(MapSerializer.deserialize(it))
        } ?: return WorkSuccess()

        // update notification if still active
        val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // The notification id is the hash code of the message's notification key, or 0 when the
        // key is null. A null manager or a null active list counts as not active, so no update
        // happens.
        val isNotificationActive: Boolean = nm?.activeNotifications?.any {
            it.id == (message.notificationKey()?.hashCode() ?: 0)
        } ?: false
        if (isNotificationActive) {
            // update notification
            NotificationPresenter.update(appContext, message)
        }

        return WorkSuccess()
    }

}
