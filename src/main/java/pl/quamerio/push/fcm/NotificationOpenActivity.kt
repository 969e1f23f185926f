package pl.quamerio.push.fcm

import notification.BaseNotificationOpenActivity

/**
 * Activity to be rendered at notification click.
 */
class NotificationOpenActivity : BaseNotificationOpenActivity()
