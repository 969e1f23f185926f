package com.norrovio.lib.push;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * What a push type does with its notification.
 */
public interface PushActionHandler {

    /**
     * Sets the notification's action; true when the handler has already shown the push itself, so
     * no notification is posted.
     */
    boolean setNotificationActionAndCheckIfShown(NotificationCompat.Builder builder, Context context, Bundle extras);
}
