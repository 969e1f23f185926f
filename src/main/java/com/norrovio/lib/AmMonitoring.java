package com.norrovio.lib;

import android.os.Bundle;

import com.norrovio.lib.helper.PushHistoryRecord;

import java.util.List;

/**
 * The library's public calls, made by the app on the instance that initLibrary returns.
 */
public interface AmMonitoring {

    void clicked(String elementId, AmProperties properties);

    void eventStarted(String eventName, AmProperties properties);

    void eventEnded(String eventName, AmProperties properties);

    void syncEmail(String email);

    void syncMsisdn(String msisdn);

    /**
     * Latitude and longitude are passed as strings, not numbers.
     */
    void sendLocation(String lat, String lng);

    void eventCustom(String name, AmProperties properties);

    /**
     * Wraps the extras of a received push for the app to read.
     */
    AmExtras getAmExtras(Bundle bundle);

    void sendRegId(String regId);

    void sendUserProperties(AmProperties properties);

    void syncMonitoringAgreement(boolean monitoringAgreement);

    /**
     * The push callbacks reported for this device, as PushHistoryRecord entries.
     */
    List<PushHistoryRecord> getPushHistory();

    void resolveRegistrationToken();
}
