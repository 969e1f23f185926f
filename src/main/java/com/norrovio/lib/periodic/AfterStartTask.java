package com.norrovio.lib.periodic;

import android.content.Context;
import android.util.Log;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.SendJsonAsyncTask;
import com.norrovio.lib.helper.SendUserPropertiesAsyncTask;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.helper.SyncTools;
import com.norrovio.model.JsonConventer;
import com.norrovio.net.JsonRequest;

/**
 * Periodic task run once per process after startup that pushes user properties and any email or
 * phone not yet stored on the server.
 */
class AfterStartTask extends AbstractPeriodicTask {


    public AfterStartTask(Context context, AmAppConfig config) {
        super(context, config);
    }

    @Override
    public void processTask() {
        Log.d("NorroVio", "AfterStartTask");
        // Without a connection or a stored uuid nothing is sent, so the task is still marked
        // processed and will not retry in this process.
        if (!SyncTools.isOnline(context)) return;
        PreferencesGateway preferencesGateway = new PreferencesGateway(context);
        String uuid = preferencesGateway.getAmUuid();
        if (!StringTools.hasLength(uuid)) return;
        // Properties are dispatched before email and phone; both run on the shared executor, so
        // completion order is not guaranteed.
        sendSynchProperties();
        sendEmailAndPhone(preferencesGateway);

    }


    private void sendEmailAndPhone(PreferencesGateway gateway) {
        String uuid = gateway.getAmUuid();
                // The uuid is read again here rather than passed in; an empty value skips both
                // syncs.
                if (StringTools.hasLength(uuid)) {
                    // Sync email and phone if they are not yet stored on the server
                    boolean emailStored = gateway.isEmailStoredOnServer();
                    boolean phoneStored = gateway.isPhoneStoredOnServer();
                    // Email and phone are synced independently, so only the missing one is sent
                    // when the other is already stored.
                    if (!emailStored || !phoneStored) {
                        if (!emailStored) {
                            SendJsonAsyncTask emailTask = new SendJsonAsyncTask(gateway);
                            try {
                                // Failures are only logged; the stored flags are left to
                                // SendJsonAsyncTask, so an unsent value is retried on a later run.
                                emailTask.executeOnExecutor(AmExecutor.Wrapper.executor, new JsonRequest(
                                                config.getEndpoint() + "/tracking/emailAddressSync.json",
                                                JsonConventer.getEmailSyncJsonObject(config.getApplicationId(), uuid, gateway.getEmail(), config.getVendorId()).toString()
                                        )
                                );
                            } catch (Exception exc) {
                                Log.e("NorroVio", "Couldn't send email", exc);
                            }
                        }
                        if (!phoneStored) {
                            SendJsonAsyncTask phoneTask = new SendJsonAsyncTask(gateway);
                            try {
                                phoneTask.executeOnExecutor(AmExecutor.Wrapper.executor, new JsonRequest(
                                                config.getEndpoint() + "/tracking/msisdnSync.json",
                                                JsonConventer.getPhoneSyncJsonObject(config.getApplicationId(), uuid, gateway.getPhone(), config.getVendorId()).toString()
                                        )
                                );
                            } catch (Exception exc) {
                                Log.e("NorroVio", "Couldn't send phone", exc);
                            }
                        }
                    }
                }
    }

    private void sendSynchProperties() {
        new SendUserPropertiesAsyncTask(context).executeOnExecutor(AmExecutor.Wrapper.executor);
    }
}
