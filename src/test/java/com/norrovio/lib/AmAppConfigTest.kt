package com.norrovio.lib

import com.norrovio.app
import com.norrovio.appWithSettings
import com.norrovio.lib.location.LocationAccuracy
import com.norrovio.resetLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AmAppConfigTest {
    @Before fun reset() = resetLibrary()

    @Test fun shippedSettingsPassTheCheckAndUnsetOnesTakeTheirDefaults() {
        val config = AmAppConfig(app)
        config.checkRequiredProperties()
        // These values come from the settings shipped with the test build.
        assertEquals("http://localhost:8091", config.endpoint)
        assertEquals(60 * 60 * 1000L, config.syncIntervalMillis)
        assertEquals(60 * 60 * 1000L, config.gpsIntervalMillis)
        assertTrue(config.isGpsSyncEnabled)
        assertEquals("5", config.pathValidTime)
        assertEquals(360, config.timeBetweenEventsSync)
        assertEquals("DEFAULT", config.notificationChannelId)
        assertEquals(LocationAccuracy.PASSIVE, config.locationAccuracy)
        assertTrue(config.isVibrationActive && config.isSoundActive)
        assertFalse(config.isGpsForegroundOnly)
    }

    @Test fun gettersKeepTheirBounds() {
        val config = AmAppConfig(appWithSettings(
            "norrovio_seconds_between_events_sync" to "30",
            "norrovio_sync_meantime" to "0",
            "norrovio_gps_sync_time" to "-5",
            "norrovio_gps_accuracy" to "HIGH_ACCURACY"))
        // 30 seconds is raised to 60. A sync time of 0 falls back to one day. A negative GPS time
        // gives 0 and turns GPS sync off.
        assertEquals(60, config.timeBetweenEventsSync)
        assertEquals(24 * 60 * 60 * 1000L, config.syncIntervalMillis)
        assertEquals(0L, config.gpsIntervalMillis)
        assertFalse(config.isGpsSyncEnabled)
        assertEquals(LocationAccuracy.HIGH_ACCURACY, config.locationAccuracy)
    }
}
