package components

import android.content.Context
import android.content.Intent

import notification.PushMessage

import serialization.MapSerializer

import status.reportPushStatus

import support.NotificationPresenter

/**
 * Reports a notification removed by the user as "dismissed".
 */
class NotificationCancelHandler {
    fun process(context: Context, intent: Intent?) {
        // With no intent, no extra or no message, nothing is reported.
        val message = intent?.getStringExtra(NotificationPresenter.EXTRA_PUSH_MESSAGE)?.let {
            PushMessage(MapSerializer.deserialize(it))
        } ?: return
        // A message without an id is still reported, with a null id.
        reportPushStatus(context, message.id, "dismissed")
    }
}
