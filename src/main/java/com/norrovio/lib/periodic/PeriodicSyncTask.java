package com.norrovio.lib.periodic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.norrovio.helper.AlarmTools;
import com.norrovio.lib.AmAppConfig;

/**
 * Schedules the repeating PeriodicSyncIntent alarm with the configured sync interval.
 */
class PeriodicSyncTask extends AbstractPeriodicTask {

    /**
     * Request code of the alarm's PendingIntent. It must stay the same, or the check below never
     * finds the existing alarm.
     */
    private static final int SYNC_INTENT_ID = 1;

    public PeriodicSyncTask(Context context, AmAppConfig config) {
        super(context, config);
    }

    @Override
    public void processTask() {
        Log.d("NorroVio", "PeriodicSyncTask");
        // Checked first, so each process start keeps the alarm that is already set.
        if (!AlarmTools.isAlreadyScheduled(context, SYNC_INTENT_ID, PeriodicSyncIntent.class)) {
            PendingIntent pendingIntent = AlarmTools.createPendingIntent(context, PeriodicSyncIntent.class, SYNC_INTENT_ID);
            AlarmTools.createAlarm(context, config.getSyncIntervalMillis(), AlarmManager.RTC_WAKEUP, pendingIntent);
        }
    }
}
