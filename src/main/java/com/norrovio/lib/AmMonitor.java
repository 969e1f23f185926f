/*
 * Collects screen events, custom events, contact details, location, user properties and push
 * callbacks, and hands each one to a background task that queues it or posts it to the backend
 * endpoint in AmAppConfig. initLibrary checks the required config, starts the periodic tasks and
 * builds the instance. The instance reads and writes device state through one PreferencesGateway.
 * The event, custom event, location and user property paths return early unless the monitoring
 * agreement flag stored there is set. Email, phone and registration id are stored locally together
 * with a stored-on-server flag, so a repeat call with the same value is skipped once that flag is
 * set.
 */
package com.norrovio.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norrovio.db.user.properties.SyncUserProperties;
import com.norrovio.db.user.properties.UserPropertiesContact;
import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.fcm.SendRegIdAsyncTask;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.PushHistoryRecord;
import com.norrovio.lib.helper.PushHistoryResponse;
import com.norrovio.lib.helper.SendJsonAsyncTask;
import com.norrovio.lib.helper.SendJsonObjectAsyncTask;
import com.norrovio.lib.helper.SendUserPropertiesAsyncTask;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.helper.SyncTools;
import com.norrovio.lib.periodic.PeriodicSyncTrigger;
import com.norrovio.lib.periodic.PeriodicTasksExecutor;
import com.norrovio.lib.push.PushCallback;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.CustomEvent;
import com.norrovio.model.Event;
import com.norrovio.model.Event.EventType;
import com.norrovio.model.JsonConventer;
import com.norrovio.model.PropertyType;
import com.norrovio.model.RegistrationId;
import com.norrovio.model.ResponseStatus;
import com.norrovio.model.StepInfo;
import com.norrovio.model.UserProperties;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Library main entry class
 * Handles all events and syncing with backend service
 */
public class AmMonitor implements AmMonitoring {
    private PreferencesGateway preferencesGateway;
    private AmAppConfig appConfig;
    /**
     * Set by every eventStarted overload call, including clicks and launch events, and read by
     * getActiveMillis. An end event therefore measures from the most recent start of any kind on
     * this same instance.
     */
    private long startTime;
    private Context context;
    private UserPropertiesContact userPropertiesContact;

    private AmMonitor(Context context, AmAppConfig appConfig) {
        this.context = context;
        this.preferencesGateway = new PreferencesGateway(context);
        this.appConfig = appConfig;
        userPropertiesContact = new UserPropertiesContact(context);
    }

    /**
     * checkRequiredProperties runs first, so a missing property throws before any periodic task is
     * scheduled. Each call schedules the periodic tasks through the shared PeriodicTasksExecutor
     * instance, including the call made for every push callback.
     */
    public static AmMonitor initLibrary(Context context) throws NotFoundRequiredPropertiesException {
        AmAppConfig appConfig = new AmAppConfig(context);
        appConfig.checkRequiredProperties();
        PeriodicTasksExecutor periodicTasksExecutor = PeriodicTasksExecutor.getInstance();
        periodicTasksExecutor.executePeriodicTasks(context, appConfig);
        return new AmMonitor(context, appConfig);
    }

    @Override
    public void clicked(String elementId, AmProperties properties) {
        eventStarted(elementId, properties, EventType.CLICKED);
    }

    @Override
    public void eventStarted(String eventName, AmProperties properties) {
        // The launch check runs before the START event is queued. When a launch is detected, the
        // LAUNCH event is queued first and takes the earlier step from getAndUpdateStepInfo.
        applicationLaunchCheck(eventName, properties);
        eventStarted(eventName, properties, EventType.START);
    }

    @Override
    public void eventEnded(String eventName, AmProperties properties) {
        // The end time is saved as the last-app-started stamp, so the launch check on the next
        // start measures the gap since this end event.
        setLastAppStarted();
        eventEnded(eventName, properties, EventType.END);

        PeriodicSyncTrigger.getInstance(context).triggerSync();
    }

    @Override
    public void syncEmail(String email) {
        Log.d("NorroVio", "Sync email action triggered");
        if (alreadySynchronized(email, preferencesGateway.getEmail(), preferencesGateway.isEmailStoredOnServer()))
            return;
        // The flag is cleared and the new value saved before sending. If the send is skipped
        // because there is no uuid or no connection, or if it throws, the next call with the same
        // email is not treated as already synchronized.
        preferencesGateway.storeIsEmailStoredOnServer(false);
        preferencesGateway.setEmail(email);
        try {
            sendEmailToBackend(email);
        } catch (Exception e) {
            Log.e("NorroVio", "Failed to sync email");
        }

    }

    @Override
    public void syncMsisdn(String msisdn) {
        Log.d("NorroVio", "Sync phone number action triggered");
        if (alreadySynchronized(msisdn, preferencesGateway.getPhone(), preferencesGateway.isPhoneStoredOnServer()))
            return;
        // The same ordering as syncEmail: clearing the flag first means a failed or skipped send
        // is retried on the next call with this number.
        preferencesGateway.storeIsPhoneStoredOnServer(false);
        preferencesGateway.setPhone(msisdn);
        try {
            sendMsisdnToBackend(msisdn);
        } catch (Exception e) {
            Log.e("NorroVio", "Failed to sync phone number");
        }

    }

    @Override
    public void sendLocation(String lat, String lng) {
        try {
            sendPositionToBackend(lat, lng);
        } catch (IOException e) {
            Log.e("NorroVio", "Failed to send gps position", e);
        }
    }

    @Override
    public void eventCustom(String name, AmProperties properties) {
        sendCustomEventToBackend(name, properties);
    }

    private void sendCustomEventToBackend(String name, AmProperties properties) {
        // Also dereferences properties below, so properties must not be null once the agreement is
        // given.
        if (!preferencesGateway.getMonitoringAgreement())
            return;
        CustomEvent customEvent = new CustomEvent(System.currentTimeMillis(), properties.getPropertiesCopyWithoutType(), name, TimeZone.getDefault().getID());

        SyncCustomEvent syncCustomEvent = new SyncCustomEvent(this.context, customEvent);
        syncCustomEvent.execute();

        Log.d("NorroVio", "Processed event " + customEvent);
    }

    @Override
    public AmExtras getAmExtras(Bundle bundle) {
        return new AmExtras(bundle);
    }

    @Override
    public void sendRegId(String regId) {
        String oldRegId = preferencesGateway.getRegistrationId();
        boolean isThisRegStoredInBackend = preferencesGateway.isRegIdStoredOnServer();

        // An empty regId is rejected before the local value is touched. A regId equal to the
        // stored one is skipped only when the stored-on-server flag is also set.
        if (regIdEmpty(regId) || alreadySynchronized(regId, oldRegId, isThisRegStoredInBackend))
            return;
        // Saved before the uuid check, so if the uuid is missing the regId stays stored while
        // uuidEmpty clears the flag. A later call with the same regId is then retried.
        preferencesGateway.storeRegistrationId(regId); // store that regId is currently sending
        String amUuid = preferencesGateway.getAmUuid();
        if (uuidEmpty(amUuid))
            return;
        Log.d("NorroVio", "Send registrationId");
        try {
            List<Pair> additionalOptions = new ArrayList<>();
            RegistrationId model = new RegistrationId(regId, appConfig.getVendorId(), amUuid, appConfig.getApplicationId());
            // The registration model travels as a single "data" pair in the request options rather
            // than as the body, which buildRequestRegId leaves empty.
            additionalOptions.add(new Pair("data", model.toJson()));
            SendRegIdAsyncTask sendRegistrationIdTask = new SendRegIdAsyncTask(preferencesGateway);
            Request request = buildRequestRegId(additionalOptions);
            sendRegistrationIdTask.executeOnExecutor(AmExecutor.Wrapper.executor, request);
        } catch (Exception e) {
            // Any failure while building or queuing the request clears the flag, so the same regId
            // is sent again next time.
            preferencesGateway.storeIsRegIdStoredOnServer(false);
            Log.e("NorroVio", "Error on sending Registration Id", e);
        }


    }

    private boolean regIdEmpty(String regId) {
        if (!StringTools.hasLength(regId)) {
            Log.e("NorroVio", "Trying to send empty regId");
            return true;
        }
        return false;
    }

    private boolean uuidEmpty(String amUuid) {
        if (!StringTools.hasLength(amUuid)) {
            preferencesGateway.storeIsRegIdStoredOnServer(false);
            Log.i("NorroVio", "Trying to send empty uuid in regId");
            return true;
        }
        return false;
    }

    /**
     * value must not be null, because equals is called on it. A null stored value simply compares
     * unequal.
     */
    private boolean alreadySynchronized(String value, String lastValueStoredOnDevice, boolean isStoredOnServer) {
        if (value.equals(lastValueStoredOnDevice) && isStoredOnServer) {
            Log.i("NorroVio", "Value: " + value + " is already stored on server");
            return true;
        }
        return false;
    }

    private Request buildRequestRegId(List<Pair> additionalOptions) throws MalformedURLException {
        return new Request("POST",
                appConfig.getEndpoint() + "/tracking/regIdSync.json",
                "",
                Request.RequestType.ID_SYNC,
                additionalOptions);
    }

    private void applicationLaunchCheck(String eventName, AmProperties properties) {
        // The configured launch time is in minutes. For example, "30" gives 30 * 60 * 1000 =
        // 1,800,000 ms. It must parse as a long or Long.valueOf throws NumberFormatException. The
        // stored last-app-started stamp comes from eventEnded.
        long timeSpanMillis = Long.valueOf(appConfig.getLaunchTime()) * 60L * 1000L;
        if (SyncTools.shouldBeSynced(preferencesGateway.getLastAppStarted(), timeSpanMillis)) {
            eventStarted(eventName, properties, EventType.LAUNCH);
        }
    }

    private void eventStarted(String eventName, AmProperties properties, EventType type) {
        if (!preferencesGateway.getMonitoringAgreement())
            return;
        startTime = System.currentTimeMillis();
        // Reads and advances the step counter and previous module kept in preferences, so the
        // order of start events decides their step numbers.
        StepInfo stepInfo = preferencesGateway.getAndUpdateStepInfo(eventName, type, appConfig);
        Event event = new Event(eventName, TimeZone.getDefault().getID(), System.currentTimeMillis(),
                0L, properties.getPropertiesCopyWithoutType(), type, stepInfo.getStep(), stepInfo.getPreviousModuleId());
        SyncEvent syncEvent = new SyncEvent(context, event);
        syncEvent.executeOnExecutor(AmExecutor.Wrapper.executor);

        Log.d("NorroVio", "Processed event " + event);
    }

    /**
     * End events are queued with step 0 and an empty previous module.
     */
    private void eventEnded(String eventName, AmProperties properties, EventType type) {
        if (!preferencesGateway.getMonitoringAgreement())
            return;
        Event event = new Event(eventName, TimeZone.getDefault().getID(), System.currentTimeMillis(),
                getActiveMillis(), properties.getPropertiesCopyWithoutType(), type, 0, "");
        SyncEvent syncEvent = new SyncEvent(context, event);
        syncEvent.executeOnExecutor(AmExecutor.Wrapper.executor);

        // Touched only after the end event is queued. Start events do not update this time.
        preferencesGateway.touchLastActivityTime();
        Log.d("NorroVio", "Processed event " + event);
    }

    private long getActiveMillis() {
        return System.currentTimeMillis() - startTime;
    }

    private void setLastAppStarted() {
        preferencesGateway.setLastAppStarted(String.valueOf(System.currentTimeMillis()));
    }

    private void sendEmailToBackend(String email) throws MalformedURLException, ExecutionException, InterruptedException, JSONException {
        String amUuid = preferencesGateway.getAmUuid();
        // Both a uuid and a network connection are required. Otherwise nothing is sent and the
        // cleared flag stays false.
        if (StringTools.hasLength(amUuid) && SyncTools.isOnline(context)) {
            JsonRequest request = new JsonRequest(appConfig.getEndpoint() +
                    "/tracking/emailAddressSync.json",
                    JsonConventer.getEmailSyncJsonObject(appConfig.getApplicationId(), amUuid, email, appConfig.getVendorId()).toString());
            SendJsonAsyncTask sendEmailAsyncTask = new SendJsonAsyncTask(preferencesGateway);
            sendEmailAsyncTask.executeOnExecutor(AmExecutor.Wrapper.executor, request);
        }
    }

    private void sendMsisdnToBackend(String msisdn) throws MalformedURLException, ExecutionException, InterruptedException, JSONException {
        String amUuid = preferencesGateway.getAmUuid();
        if (StringTools.hasLength(amUuid) && SyncTools.isOnline(context)) {
            JsonRequest request = new JsonRequest(appConfig.getEndpoint() +
                    "/tracking/msisdnSync.json",
                    JsonConventer.getPhoneSyncJsonObject(appConfig.getApplicationId(), amUuid, msisdn, appConfig.getVendorId()).toString());
            SendJsonAsyncTask sendMsisdnAsyncTask = new SendJsonAsyncTask(preferencesGateway);
            sendMsisdnAsyncTask.executeOnExecutor(AmExecutor.Wrapper.executor, request);
        }
    }

    @Override
    public void sendUserProperties(AmProperties properties) {
        if (!preferencesGateway.getMonitoringAgreement())
            return;
        if (properties == null)
            return;
        Map<String, PropertyType> userProperties = properties.getPropertiesCopy();
        for (Map.Entry<String, PropertyType> property : userProperties.entrySet()) {
            UserProperties currentUserProperty = userPropertiesContact.getUserProperty(property.getKey());
            // A key seen for the first time is handed to SyncUserProperties. Known keys are
            // updated in place below.
            if (currentUserProperty == null) {
                UserProperties newUserPropertiesToStore = new UserProperties(property.getKey(), property.getValue().getProperty(),
                        property.getValue().getType().toString());
                SyncUserProperties syncUserProperties = new SyncUserProperties(context, newUserPropertiesToStore);
                syncUserProperties.execute();
            } else if (!(currentUserProperty.getValue().equals(userProperties.get(property.getKey()).getProperty()) &&
                    currentUserProperty.getType().equals(userProperties.get(property.getKey()).getType().toString()))) {
                currentUserProperty.setSend(false);
                currentUserProperty.setType(userProperties.get(property.getKey()).getType().toString());
                currentUserProperty.setValue(userProperties.get(property.getKey()).getProperty());
                userPropertiesContact.persist(currentUserProperty);
            }
        }
        SendUserPropertiesAsyncTask sendUserPropertiesAsyncTask = new SendUserPropertiesAsyncTask(context);
        sendUserPropertiesAsyncTask.executeOnExecutor(AmExecutor.Wrapper.executor);

    }

    private void sendPositionToBackend(String lat, String lng) throws IOException {
        if (!preferencesGateway.getMonitoringAgreement())
            return;
        String amUuid = preferencesGateway.getAmUuid();
        if (!StringTools.hasLength(amUuid)) {
            return;
        }
        // Latitude and longitude go as request parameters of a GET, built from the given strings
        // and the gateway state.
        List<Pair> additionalOptions = JsonConventer.prepareGpsPositionParams(lat, lng, preferencesGateway);
        Request request = new Request("GET", appConfig.getEndpoint() +
                "/tracking/recordLocation.json",
                null, Request.RequestType.RECORD_LOCATION, additionalOptions);
        AmNetUtils.asyncGet(request, new EmptyCallback());
    }

    /**
     * Runs on a new thread, because sendGcmActionCallback builds a fresh instance through
     * initLibrary and needs no caller instance.
     */
    public static void sendGcmActionCallbackAsync(final Context context, final PushCallbackDto pushDto,
                                                  final PushCallback pushType, final EventType eventType,
                                                  final String actionId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendGcmActionCallback(context, pushDto, pushType, eventType, actionId);
            }
        }).start();
    }

    private static void sendGcmActionCallback(Context context, PushCallbackDto pushDto, PushCallback pushType, EventType eventType,
                                              String actionId) {
        try {
            AmMonitor amMonitor = AmMonitor.initLibrary(context);
            amMonitor.pushCallback(pushDto, pushType, eventType, actionId);
        } catch (NotFoundRequiredPropertiesException e) {
            Log.e("NorroVio", "Not found required properties, check if library is correctly configured");
        }

    }

    /**
     * Only a null uuid stops the callback here. The event is queued and then a sync is triggered.
     */
    private void pushCallback(PushCallbackDto pushData, PushCallback callbackType, EventType eventType, String actionId) {
        String amUuid = preferencesGateway.getAmUuid();
        if (amUuid == null)
            return;
        Map<String, String> properties = new HashMap<>();
        properties.put("cid", pushData.getConversationId());
        properties.put("mid", pushData.getMessageId());
        properties.put("pushId", pushData.getPushId());
        properties.put("actionId", actionId);
        properties.put("actionType", callbackType.name());
        // The application id is used as the event name, and step 0 with an empty previous module
        // matches how end events are built.
        Event event = new Event(appConfig.getApplicationId(), TimeZone.getDefault().getID(), System.currentTimeMillis(), 0L,
                properties, eventType, 0, "");
        new SyncEvent(context, event).executeOnExecutor(AmExecutor.Wrapper.executor);
        PeriodicSyncTrigger.getInstance(context).triggerSync();
    }

    @Override
    public void syncMonitoringAgreement(boolean monitoringAgreement) {
        // Stored locally before the backend call, so the agreement gate in the other methods takes
        // effect immediately even if the send fails.
        preferencesGateway.setMonitoring(monitoringAgreement);
        try {
            sendMonitoringAgreementToBackend(monitoringAgreement);
        } catch (Exception e) {
            Log.e("NorroVio", "Failed to sync flag", e);
        }

    }

    private void sendMonitoringAgreementToBackend(boolean monitoringAgreement) throws JSONException, MalformedURLException {
        String amUuid = preferencesGateway.getAmUuid();
        JsonRequest request = new JsonRequest(appConfig.getEndpoint() +
                "/api/contact/updateMonitoredStatus.json",
                JsonConventer.getAgreementSyncJsonObject(appConfig.getApplicationId(), amUuid, monitoringAgreement, appConfig.getVendorId()).toString());
        SendJsonAsyncTask sendAgreementAsyncTask = new SendJsonAsyncTask(preferencesGateway);
        sendAgreementAsyncTask.executeOnExecutor(AmExecutor.Wrapper.executor, request);
    }

    @Override
    public List<PushHistoryRecord> getPushHistory() {
        String vendorId = appConfig.getVendorId();
        String appId = appConfig.getApplicationId();
        String uuid = preferencesGateway.getAmUuid();
        SendJsonObjectAsyncTask<PushHistoryResponse> asyncTask = new SendJsonObjectAsyncTask<>(PushHistoryResponse.class);

        try {
            JsonRequest request = new JsonRequest(appConfig.getEndpoint() +
                    "/api/push/history.json",
                    JsonConventer.getPushHistory(vendorId, appId, uuid).toString());
            asyncTask.executeOnExecutor(AmExecutor.Wrapper.executor, request);
            // get() blocks the calling thread until the task finishes. A null response, a non-OK
            // status and any exception all yield an empty list.
            PushHistoryResponse response = asyncTask.get();
            if (response != null && ResponseStatus.OK.name().equals(response.getStatus())) {
                return response.getPushHistory();
            }
            return Collections.emptyList();
        } catch (Exception e) {
            Log.e("NorroVio", "Failed to get push history", e);
            return Collections.emptyList();
        }
    }

    @Override
    public void resolveRegistrationToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        try {
                            if (!task.isSuccessful()) {
                                Log.w("NorroVio", "ResolveRegistrationToken - GetInstanceId failed", task.getException());
                                return;
                            }
                            if (task.getResult() == null) {
                                Log.w("NorroVio", "ResolveRegistrationToken - GetInstanceId failed - result is empty");
                                return;
                            }
                            String token = task.getResult();
                            // Subscribes to the "global" topic, then passes the token to
                            // sendRegId, which skips it if it is already stored and confirmed.
                            FirebaseMessaging.getInstance().subscribeToTopic("global");
                            sendRegId(token);
                            Log.d("NorroVio", "Token generated " + token);
                        } catch (Exception e) {
                            Log.e("NorroVio", "ResolveRegistrationToken failed", e);
                        }
                    }
                });
    }

}
