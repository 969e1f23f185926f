package com.norrovio.lib.periodic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.norrovio.helper.AlarmTools;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.location.GpsTools;

/**
 * Schedules the repeating location alarm when location permission is granted and GPS sync is
 * enabled in the config.
 */
class GpsSyncTask extends AbstractPeriodicTask {

    private static final int GPS_INTENT_ID = 2;

    public GpsSyncTask(Context context, AmAppConfig config) {
        super(context, config);
    }

    @Override
    public void processTask() {
        Log.d("NorroVio", "GpsSyncTask");
        if (GpsTools.hasGpsPermission(context) && config.isGpsSyncEnabled())
            scheduleLocalizationSync();

    }

    private void scheduleLocalizationSync() {
        // The alarm is created only once; an already scheduled intent with id 2 keeps its original
        // interval and foreground flag.
        if (!AlarmTools.isAlreadyScheduled(context, GPS_INTENT_ID, PeriodicGpsSyncIntent.class)) {
            int alarmType = config.isGpsForegroundOnly() ? AlarmManager.RTC : AlarmManager.RTC_WAKEUP;
            PendingIntent pendingIntent = AlarmTools.createPendingIntent(context, PeriodicGpsSyncIntent.class, GPS_INTENT_ID);
            AlarmTools.createAlarm(context, config.getGpsIntervalMillis(), alarmType, pendingIntent);
        }
    }
}
