/*
 * Prepares URL pushes. It clears the "pushUrlActionExecuted" flag when the notification is built,
 * so the first tap on it is reported. It sets the tap to open PushNotificationUrlActionActivity
 * with the extras, and it returns false so the notification is posted.
 */
package com.norrovio.lib.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * Class used to create push action of type Url
 */
public class PushActionUrl implements PushActionHandler {

    @Override
    public boolean setNotificationActionAndCheckIfShown(NotificationCompat.Builder builder, Context context, Bundle extras) {
        // The file name, including its trailing dot, must match the one read by
        // PushNotificationUrlActionActivity.
        context.getSharedPreferences("com.norrovio.lib.proprties.", Context.MODE_PRIVATE).edit().putBoolean("pushUrlActionExecuted", false).apply();

        Intent intent = new Intent(context, PushNotificationUrlActionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        intent.setAction("pushClickUrlAction" + System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return false;
    }

}
