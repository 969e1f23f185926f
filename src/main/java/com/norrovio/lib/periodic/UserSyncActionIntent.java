package com.norrovio.lib.periodic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.BatchSync;

/**
 * Alarm receiver of the sync that PeriodicSyncTrigger sets after an event ends.
 */
public class UserSyncActionIntent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NorroVio", "UserSyncActionIntent");
        // Runs on the shared serial executor, so it waits for store tasks started before it.
        new BatchSync(context).executeOnExecutor(AmExecutor.Wrapper.executor);
    }
}
