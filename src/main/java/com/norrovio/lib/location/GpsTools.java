package com.norrovio.lib.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class GpsTools {

    /**
     * Both location permissions, as the location request of PeriodicGpsSyncIntent needs them.
     */
    public static boolean hasGpsPermission(Context context) {
        // Both must be granted. Fine alone or coarse alone gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
