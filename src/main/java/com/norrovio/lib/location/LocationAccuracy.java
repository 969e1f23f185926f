package com.norrovio.lib.location;

import com.google.android.gms.location.LocationRequest;

/**
 * The values of the norrovio_gps_accuracy setting, each with its location request priority.
 */
public enum LocationAccuracy {
    HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
    BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
    LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),
    /**
     * PRIORITY_NO_POWER requests no location itself and only receives locations other apps obtain.
     */
    PASSIVE(LocationRequest.PRIORITY_NO_POWER);

    private final int priority;

    LocationAccuracy(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
