package com.norrovio.lib.periodic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrovio.helper.AlarmTools;
import com.norrovio.lib.AmAppConfig;

/**
 * Process-wide singleton that schedules a one-shot sync broadcast after an event ends.
 */
public class PeriodicSyncTrigger {

    static final int SYNC_AFTER_END_ID = 3;

    private static PeriodicSyncTrigger instance;

    private AmAppConfig config;
    private Context context;

    private PeriodicSyncTrigger(Context context) {
        this.config = new AmAppConfig(context);
        this.context = context;
    }

    public static PeriodicSyncTrigger getInstance(Context context) {
        if (instance == null) {
            synchronized (PeriodicSyncTrigger.class) {
                if (instance == null) {
                    // The context of the first caller is kept for the life of the process; later
                    // contexts are ignored.
                    instance = new PeriodicSyncTrigger(context);
                }
            }

        }
        return instance;
    }

    public void triggerSync() {
        // An alarm already pending for id 3 is left as is, so repeated events do not push the sync
        // time further back.
        if (!AlarmTools.isAlreadyScheduled(context, SYNC_AFTER_END_ID, UserSyncActionIntent.class))
        {
            try {
                scheduleSyncAfterEndEvent();
            } catch (Exception ex) {
                Log.e("NorroVio", "Couldn't sync after event end", ex);
            }
        }
    }


    private void scheduleSyncAfterEndEvent() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UserSyncActionIntent.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntentSyncAfterEnd = PendingIntent.getBroadcast(context, SYNC_AFTER_END_ID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The config value is in seconds; 30 gives 30000 ms. The product is computed in the type
        // returned by the config getter.
        long timeBetweenEvents = config.getTimeBetweenEventsSync() * 1000;
        // RTC does not wake the device; the alarm fires at the next wake after the time passes.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + timeBetweenEvents, pendingIntentSyncAfterEnd);
    }

}
