package com.norrovio.lib

import com.norrovio.app
import com.norrovio.lib.helper.PreferencesGateway
import com.norrovio.model.CustomEvent
import com.norrovio.model.Event
import com.norrovio.resetLibrary
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BatchJsonFactoryTest {
    @Before fun reset() = resetLibrary()

    private val event = Event("home", "UTC", 1000L, 20L, mapOf("a" to "1"), Event.EventType.CLICKED, 3, "start")
    private val custom = CustomEvent(2000L, mapOf("sku" to "7"), "purchase", "UTC")

    @Test fun batchBodiesCarryTheDeviceAndTheEventsInOrder() {
        // Without a stored uuid there is no body at all, as noBodyWithoutUuid shows.
        PreferencesGateway(app).setAmUuid("uuid-1")

        val events = JSONObject(BatchJsonFactory.createJson(app, listOf(event, event), Event::class.java))
        // applicationId and vendorId come from the test build's settings.
        assertEquals(listOf("uuid-1", "pl.miderix.app", "miderix", "EVENTS_BATCH"),
            listOf("uuid", "applicationId", "vendorId", "requestType").map { events.getString(it) })
        val first = events.getJSONArray("events").getJSONObject(0)
        assertEquals(2, events.getJSONArray("events").length())
        // Events keep their order, and details stay a nested object.
        assertEquals(listOf("home", "CLICKED", 3, "start", "1"), listOf(first.get("simpleId"), first.get("eventType"),
            first.get("step"), first.get("referrer"), first.getJSONObject("details").get("a")))

        val customs = JSONObject(BatchJsonFactory.createJson(app, listOf(custom), CustomEvent::class.java))
        // The event class passed in chooses requestType and the fields of each event.
        assertEquals("CUSTOM_EVENTS_BATCH", customs.getString("requestType"))
        val sent = customs.getJSONArray("events").getJSONObject(0)
        assertEquals(listOf("purchase", 2000L, "7"), listOf(sent.get("eventType"), sent.getLong("timestamp"),
            sent.getJSONObject("params").get("sku")))
    }

    @Test fun noBodyWithoutUuid() {
        assertNull(BatchJsonFactory.createJson(app, listOf(event), Event::class.java))
    }
}
