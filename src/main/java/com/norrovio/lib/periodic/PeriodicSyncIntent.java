package com.norrovio.lib.periodic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.EndpointConnection;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.BatchSync;
import com.norrovio.lib.helper.PreferencesGateway;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Alarm receiver that either registers a uuid or, once one exists, runs the mapping update and
 * batch sync.
 */
public class PeriodicSyncIntent extends WakefulBroadcastReceiver {

    private static final ReentrantLock lock = new ReentrantLock();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NorroVio", "PeriodicSyncIntent");
        // tryLock makes a broadcast arriving during another run skip instead of waiting; the
        // skipped run is not repeated.
        if (lock.tryLock()) {
            try {
                Log.d("NorroVio", "PeriodicSyncIntent executed");
                AmAppConfig config = new AmAppConfig(context);
                String appid = config.getApplicationId();
                String vendor = config.getVendorId();
                PreferencesGateway preferencesGateway = new PreferencesGateway(context);
                String uuid = preferencesGateway.getAmUuid();
                // Without a uuid only registration happens; scheduled actions wait for a later
                // broadcast after a uuid is stored.
                if (uuid == null) {
                    registerUuid(context, appid, vendor);
                } else {
                    doScheduledActions(context);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    private void doScheduledActions(Context context) {
        new PeriodicUuidMappingUpdate(new BackendGatewayImpl(context)).execute(context);
        // BatchSync runs on the executor, so it may still be running after the lock is released.
        new BatchSync(context).executeOnExecutor(AmExecutor.Wrapper.executor);
    }

    private void registerUuid(Context context, String appid, String vendor) {
        Log.d("NorroVio", "PeriodicSyncIntent register uuid");
        EndpointConnection.createAndInit(context, appid, vendor);
    }

}
