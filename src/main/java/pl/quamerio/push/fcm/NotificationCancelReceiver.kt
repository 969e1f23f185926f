package pl.quamerio.push.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import components.PushComponents

/**
 * A [BroadcastReceiver] implementation, that listens to cancel actions sent when removing notifications.
 */
class NotificationCancelReceiver : BroadcastReceiver() {
    /**
     * The handler is read from the shared component instance when the receiver object is built,
     * not on each broadcast.
     */
    private val cancelHandler = PushComponents.instance.cancelHandler

    /**
     * Passes the cancel action to the cancel handler.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        // The intent may be null and is passed through as is.
        cancelHandler.process(context, intent)
    }
}
