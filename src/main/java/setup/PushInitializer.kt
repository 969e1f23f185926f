package setup

import android.content.Context

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat

import components.PushComponents

import pl.quamerio.push.R

import support.NotificationPresenter

/**
 * Sets up what the library's handlers need: the application context and the notification channel.
 */
object PushInitializer {
    fun initialize(context: Context) {
        // Keeps the application context, not the caller's, so an activity passed in is not held
        // after it ends.
        PushComponents.instance.context = context.applicationContext
        // Channels exist from API 26; below it this does nothing.
        val channel = NotificationChannelCompat.Builder(NotificationPresenter.CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.quamerio_channel_name))
                .build()
        // Creating a channel again with the same id keeps one channel and updates its name.
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }
}
