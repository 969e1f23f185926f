package com.norrovio.lib.periodic;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.location.LocationAccuracy;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Alarm receiver that requests a single location fix and forwards it to AmMonitor.
 */
public class PeriodicGpsSyncIntent extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AmAppConfig config = new AmAppConfig(context);
        // With foreground-only GPS, an alarm fired while the app is in the background is skipped,
        // not deferred.
        if (config.isGpsForegroundOnly()) {
            if (!isAppOnForeground(context)) {
                Log.d("NorroVio", "Can't update location, App not foreground");
                return;
            }
        }
        Log.d("NorroVio", "PeriodicGpsSyncIntent");
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(config.getLocationAccuracy().getPriority());
        // One update is enough per alarm; the periodic behaviour comes from the alarm, not from
        // this request.
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(config.getGpsIntervalMillis());
        // Lets the provider batch delivery for up to 10000 ms, i.e. 10 seconds.
        locationRequest.setMaxWaitTime(10000L);
        if (LocationAccuracy.PASSIVE.equals(config.getLocationAccuracy())) {
            // Passive requests expire after one interval, so a request with no result does not
            // stay registered past the next alarm.
            locationRequest.setExpirationDuration(config.getGpsIntervalMillis());
        }
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                resolveLocation(locationResult, context);
            }
        };
        // Both fine and coarse permissions are required; if either is missing no request is made
        // and nothing is logged.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            client.requestLocationUpdates(locationRequest, callback, null);
        }
    }


    private void resolveLocation(LocationResult locationResult, Context context) {
        // Only the latest location of the result is sent; a null location is ignored.
        Location location = locationResult.getLastLocation();
        if (location != null) {
            try {
                sendLocation(location, context);
            } catch (Exception e) {
                Log.e("NorroVio", "Send location error", e);
            }
        }
    }

    private void sendLocation(Location location, Context context) throws NotFoundRequiredPropertiesException {
        AmMonitor amMonitor = AmMonitor.initLibrary(context);
        amMonitor.sendLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        Log.d("NorroVio", "Sent location: " + location.toString());
    }


    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as background.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches only the process named exactly as the package; a process with a suffixed
            // name never counts as foreground.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
