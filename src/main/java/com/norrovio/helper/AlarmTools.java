/*
 * Schedules repeating broadcasts through AlarmManager and checks whether one is already pending;
 * isAlreadyScheduled finds a PendingIntent only when its request code and target class match those
 * passed to createPendingIntent.
 */
package com.norrovio.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmTools {

    /**
     * FLAG_NO_CREATE returns the existing PendingIntent or null, so the check never creates one.
     */
    public static boolean isAlreadyScheduled(Context context, int requestCode, Class target) {
        return PendingIntent.getBroadcast(
                context,
                requestCode,
                new Intent(context, target),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE) != null;
    }

    public static void createAlarm(Context context, long interval, int alarmType, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm first fires now.
        alarmManager.setInexactRepeating(
                alarmType,
                System.currentTimeMillis(),
                interval,
                pendingIntent);
    }

    public static PendingIntent createPendingIntent(Context context, Class target, int customRequestCode) {
        Intent i = new Intent(context, target);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getBroadcast(context, customRequestCode, i, PendingIntent.FLAG_MUTABLE);
    }

}
