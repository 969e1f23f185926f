/*
 * Decides how an advanced in-app push reaches the user. If an activity of the app is in the
 * foreground, it opens AdvancedPushActionInApp at once and returns true, so the executor posts no
 * notification. Otherwise it makes that activity the notification's tap action and returns false.
 */
package com.norrovio.lib.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.norrovio.lib.ActivityLifecycleListener;

/**
 * Class used to create push action of type Advanced InApp
 */
public class AdvancedInAppCreator implements PushActionHandler {

    @Override
    public boolean setNotificationActionAndCheckIfShown(NotificationCompat.Builder builder, Context context, Bundle extras) {

        Intent intent = new Intent(context, AdvancedPushActionInApp.class);
        intent.putExtras(extras);
        // The timestamped action keeps each intent distinct, so a later push with request code 0
        // and FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier pending tap.
        intent.setAction("advancedInAppAction" + System.currentTimeMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (ActivityLifecycleListener.isForeground()) {
            context.startActivity(intent);
            return true;
        } else {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            builder.setAutoCancel(true);
        }
        return false;
    }

}
