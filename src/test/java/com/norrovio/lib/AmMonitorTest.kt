package com.norrovio.lib

import android.Manifest
import android.os.Bundle
import com.norrovio.alarms
import com.norrovio.app
import com.norrovio.appWithSettings
import com.norrovio.await
import com.norrovio.db.CustomEventsGateway
import com.norrovio.db.EventsGateway
import com.norrovio.db.user.properties.UserPropertiesContact
import com.norrovio.drain
import com.norrovio.exception.NotFoundRequiredPropertiesException
import com.norrovio.fireAlarm
import com.norrovio.lib.helper.PreferencesGateway
import com.norrovio.lib.periodic.PeriodicGpsSyncIntent
import com.norrovio.lib.periodic.PeriodicSyncIntent
import com.norrovio.lib.periodic.UserSyncActionIntent
import com.norrovio.lib.push.PushCallback
import com.norrovio.lib.push.inapp.PushCallbackDto
import com.norrovio.model.Event
import com.norrovio.resetLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AmMonitorTest {
    /**
     * A getter, so each use reads the preferences of the current test's application.
     */
    private val prefs get() = PreferencesGateway(app)
    /**
     * Null until the server has received something from uuid-1.
     */
    private val server get() = TrackingServer.device("uuid-1")
    private val props = AmProperties().apply { addProperty("city", "Gdansk"); addProperty("age", 30) }

    @Before fun reset() = resetLibrary()

    private fun monitor(uuid: String? = "uuid-1"): AmMonitor {
        // A null uuid stores none, for the paths that must fetch one first.
        uuid?.let { prefs.setAmUuid(it) }
        // drain lets the start-up work and its sends finish before the test goes on.
        return AmMonitor.initLibrary(app).also { drain() }
    }

    @Test fun initLibraryChecksTheSettingsThenSetsThePeriodicAlarms() {
        // A missing required setting throws before any alarm is set.
        assertThrows(NotFoundRequiredPropertiesException::class.java) {
            AmMonitor.initLibrary(appWithSettings("norrovio_vendor_id" to null))
        }
        assertTrue(alarms.isEmpty())

        // Only with location permissions is the GPS alarm set as well; both repeat hourly by
        // default.
        shadowOf(app as android.app.Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        monitor()
        val byReceiver = alarms.associate { shadowOf(it.operation).savedIntent.component!!.className to it.interval }
        assertEquals(mapOf(PeriodicSyncIntent::class.java.name to 3_600_000L,
            PeriodicGpsSyncIntent::class.java.name to 3_600_000L), byReceiver)
    }

    @Test fun eventsAreStoredWithTheirStepsAndSentAfterTheEnd() {
        val monitor = monitor()
        monitor.eventStarted("home", props)
        monitor.eventEnded("home", props)
        monitor.clicked("buy", props)
        drain()
        // Starting the library adds a LAUNCH event at step 1. END carries step 0, and the click
        // takes the next step.
        assertEquals(setOf("LAUNCH" to 1, "START" to 2, "END" to 0, "CLICKED" to 3),
            EventsGateway(app).allEvents.map { (it as Event).eventType.name to it.step }.toSet())

        // The user sync alarm sends all four events and empties the store.
        fireAlarm(UserSyncActionIntent::class.java)
        val sent = server!!["events"] as List<*>
        assertEquals(4, sent.size)
        assertEquals("Gdansk", ((sent[0] as Map<*, *>)["details"] as Map<*, *>)["city"])
        assertEquals(0, EventsGateway(app).allEvents.size)
    }

    @Test fun customEventsAreStoredAndSentInTheirOwnBatch() {
        monitor().eventCustom("purchase", props)
        drain()
        fireAlarm(PeriodicSyncIntent::class.java)
        assertEquals("purchase", ((server!!["customEvents"] as List<*>)[0] as Map<*, *>)["eventType"])
        assertEquals(0, CustomEventsGateway(app).allEvents.size)
    }

    @Test fun emailAndPhoneAreSentOnceAndMarkedStored() {
        val monitor = monitor()
        monitor.syncEmail("ann@example.com")
        monitor.syncMsisdn("+48500100200")
        drain()
        assertEquals(listOf("ann@example.com", "+48500100200"), listOf(server!!["email"], server!!["msisdn"]))
        assertTrue(prefs.isEmailStoredOnServer && prefs.isPhoneStoredOnServer)

        // Once marked stored, the same email is not sent again.
        TrackingServer.reset()
        monitor.syncEmail("ann@example.com")
        drain()
        assertNull(server)
    }

    @Test fun failedSendsKeepFlagsUnsetAndEventsStoredUntilAfterStartResends() {
        // Reading endpoint caches this failing address, so later configs send there until
        // resetLibrary clears it.
        AmAppConfig(appWithSettings("norrovio_endpoint" to "http://localhost:8091/down")).endpoint
        val monitor = monitor()
        monitor.syncEmail("ann@example.com")
        monitor.syncMsisdn("+48500100200")
        monitor.sendRegId("token-1")
        monitor.eventStarted("home", props)
        drain()
        fireAlarm(PeriodicSyncIntent::class.java)
        assertFalse(prefs.isEmailStoredOnServer || prefs.isPhoneStoredOnServer || prefs.isRegIdStoredOnServer)
        // The launch event and the start, both kept because the send failed.
        assertEquals(2, EventsGateway(app).allEvents.size)

        // A new start with the usual endpoint resends the email and phone whose flags stayed
        // unset.
        resetLibrary()
        monitor()
        assertEquals(listOf("ann@example.com", "+48500100200"), listOf(server!!["email"], server!!["msisdn"]))
    }

    @Test fun refusedAgreementIsSentAndStopsTracking() {
        val monitor = monitor()
        // After refusal is sent, events, custom events, properties and locations are all dropped.
        monitor.syncMonitoringAgreement(false)
        monitor.eventStarted("home", props)
        monitor.eventEnded("home", props)
        monitor.eventCustom("purchase", props)
        monitor.sendUserProperties(props)
        monitor.sendLocation("54.35", "18.64")
        drain()
        assertEquals(false, server!!["monitored"])
        assertEquals(listOf(0, 0), listOf(EventsGateway(app).allEvents.size, CustomEventsGateway(app).allEvents.size))
        assertNull(UserPropertiesContact(app).allProperties.firstOrNull())
        assertNull(server!!["locations"])
    }

    @Test fun userPropertiesAreSentAndOnlyChangedOnesAgain() {
        val monitor = monitor()
        monitor.sendUserProperties(props)
        drain()
        assertEquals(mapOf("city" to "Gdansk", "age" to "30"), server!!["userProperties"])
        // Everything was sent, so the not-sent list is null, not empty.
        assertNull(UserPropertiesContact(app).allPropertiesNotSend)

        TrackingServer.reset()
        // age is unchanged, so only city is sent.
        monitor.sendUserProperties(AmProperties().apply { addProperty("city", "Sopot"); addProperty("age", 30) })
        drain()
        assertEquals(mapOf("city" to "Sopot"), server!!["userProperties"])
    }

    @Test fun locationIsSent() {
        monitor().sendLocation("54.35", "18.64")
        drain()
        assertEquals(listOf("54.35,18.64"), server!!["locations"])
    }

    @Test fun registrationIdIsSentOnlyWithUuid() {
        // Without a uuid the token is kept locally and not sent.
        monitor(uuid = null).sendRegId("token-1")
        drain()
        assertEquals("token-1", prefs.registrationId)
        assertFalse(prefs.isRegIdStoredOnServer)

        monitor().sendRegId("token-1")
        drain()
        assertEquals("token-1", server!!["registrationId"])
        assertTrue(prefs.isRegIdStoredOnServer)
    }

    @Test fun periodicSyncGetsAUuidThenSendsTheMappingOnceAndTheEvents() {
        val monitor = monitor(uuid = null)
        monitor.eventStarted("home", props)
        drain()
        // The first sync obtains a uuid but keeps both events.
        fireAlarm(PeriodicSyncIntent::class.java)
        assertEquals(2, EventsGateway(app).allEvents.size)
        val uuid = prefs.amUuid!!

        // The second sync sends the device mapping and the two events.
        fireAlarm(PeriodicSyncIntent::class.java)
        val device = TrackingServer.device(uuid)
        assertEquals("robolectric", (device["mapping"] as Map<*, *>)["model"])
        assertEquals(2, (device["events"] as List<*>).size)

        // With the mapping removed on the server, a third sync does not send it again.
        device.remove("mapping")
        fireAlarm(PeriodicSyncIntent::class.java)
        assertNull(device["mapping"])
    }

    @Test fun pushHistoryListsTheSentCallbacksAndIsEmptyWhenNotOk() {
        val monitor = monitor()
        assertEquals(0, monitor.pushHistory.size)

        val extras = Bundle().apply { putString("pushId", "p1"); putString("cid", "c1"); putString("mid", "m1") }
        AmMonitor.sendGcmActionCallbackAsync(app, PushCallbackDto(extras), PushCallback.DISPLAYED, Event.EventType.PUSH_CALLBACK, null)
        // The callback is sent asynchronously; wait until it has set the user sync alarm.
        await { alarms.any { shadowOf(it.operation).savedIntent.component?.className == UserSyncActionIntent::class.java.name } }
        fireAlarm(UserSyncActionIntent::class.java)
        assertEquals(listOf("p1" to "DISPLAYED"), monitor.pushHistory.map { it.pushId to it.actionType })
    }
}
