package com.norrovio.lib.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SyncTools {

    /**
     * True when the time in milliseconds is missing or unreadable, or more than timeSpanMillis ago.
     */
    public static boolean shouldBeSynced(String lastTimeMillis, long timeSpanMillis) {
        try {
            // For example, last 1,000, now 4,000 and span 2,000: 3,000 > 2,000, so true. A null
            // string throws NumberFormatException as well.
            return System.currentTimeMillis() - Long.parseLong(lastTimeMillis) > timeSpanMillis;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network counts as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
