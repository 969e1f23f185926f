/*
 * Sets the tap action for plain notification pushes. A tap opens PushNotificationActionActivity
 * with the push extras, under a timestamped action so that each pending tap stays distinct. It
 * returns false, so the executor always posts the notification.
 */
package com.norrovio.lib.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * Class used to create push action of type Notification
 */
public class PushActionNotification implements PushActionHandler {

    private Class<?> cls;

    public PushActionNotification() {
    }

    public PushActionNotification(Class<?> cls) {
        this.cls = cls;
    }

    @Override
    public boolean setNotificationActionAndCheckIfShown(NotificationCompat.Builder builder, Context context, Bundle extras) {

        Intent fullScreenIntent = new Intent(context, PushNotificationActionActivity.class);
        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fullScreenIntent.putExtras(extras);
        fullScreenIntent.setAction("pushClickAction" + System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(context, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return false;
    }
}
