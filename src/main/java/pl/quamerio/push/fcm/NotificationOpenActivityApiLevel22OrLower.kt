package pl.quamerio.push.fcm

import notification.BaseNotificationOpenActivity

/**
 * Activity to be rendered at notification click.
 * This implementation is for Android API 22 and lower.
 */
class NotificationOpenActivityApiLevel22OrLower : BaseNotificationOpenActivity()
