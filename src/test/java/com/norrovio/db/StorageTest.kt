package com.norrovio.db

import com.norrovio.app
import com.norrovio.db.user.properties.UserPropertiesContact
import com.norrovio.model.CustomEvent
import com.norrovio.model.CustomEventDetailType
import com.norrovio.model.Event
import com.norrovio.model.UserProperties
import com.norrovio.resetLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowCloseGuard

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @Before fun reset() = resetLibrary()

    @Test fun eventsAreStoredReadNewestFirstAndDeleted() {
        val gateway = EventsGateway(app)
        val older = gateway.persist(Event("home", "UTC", 1000L, 0L, mapOf("a" to "1"), Event.EventType.START, 1, ""))
        val newer = gateway.persist(Event("cart", "UTC", 2000L, 50L, mapOf("b" to "2"), Event.EventType.END, 2, "home"))

        val read = gateway.allEvents.map { it as Event }
        // Read back newest first: the later persist comes before the earlier one.
        assertEquals(listOf(newer.id, older.id), read.map { it.id })
        assertEquals(listOf("cart", 2000L, 50L, mapOf("b" to "2"), Event.EventType.END, 2, "home"),
            read[0].let { listOf(it.simpleId, it.timestamp, it.elapsedTime, it.details, it.eventType, it.step, it.referrer) })

        gateway.batchDelete(listOf(newer))
        assertEquals(listOf(older.id), gateway.allEvents.map { it.id })
    }

    @Test fun customEventsAreStoredReadNewestFirstAndDeleted() {
        val gateway = CustomEventsGateway(app)
        val older = gateway.persist(CustomEvent(1000L, mapOf("sku" to "7"), "purchase", "UTC"))
        val newer = gateway.persist(CustomEvent(2000L, emptyMap(), "search", "Europe/Warsaw"))

        val read = gateway.allEvents.map { it as CustomEvent }
        assertEquals(listOf(newer.id, older.id), read.map { it.id })
        assertEquals(listOf(1000L, mapOf("sku" to "7"), "purchase", "UTC"),
            read[1].let { listOf(it.timestamp, it.params, it.eventType, it.timezone) })

        gateway.batchDelete(listOf(older, newer))
        assertEquals(0, gateway.allEvents.size)
    }

    @Test fun userPropertiesAreReplacedByIdOrKeyAndListedUntilSent() {
        val contact = UserPropertiesContact(app)
        val city = contact.persist(UserProperties("city", "Gdansk", "STRING"))
        contact.persist(UserProperties("age", "30", "NUMBER"))
        assertEquals(setOf("age", "city"), contact.allPropertiesNotSend.map { it.key }.toSet())

        // Setting the sent flag before persisting takes city off the not-sent list.
        city.setSend(true)
        city.value = "Sopot"
        contact.persist(city)
        assertEquals(listOf("age"), contact.allPropertiesNotSend.map { it.key })
        assertEquals("Sopot", contact.getUserProperty("city").value)

        // Same key and no id, so the age row is replaced rather than a second one added.
        contact.persist(UserProperties("age", "31", "NUMBER"))
        assertEquals(listOf("age" to "31", "city" to "Sopot"), contact.allProperties.map { it.key to it.value })

        contact.batchDelete(contact.allProperties)
        // With nothing left, the not-sent list is null, not empty.
        assertNull(contact.allPropertiesNotSend)
        assertNull(contact.getUserProperty("city"))
        // ShadowCloseGuard records resources left unclosed; none of them may come from a
        // UserPropertiesContact method.
        assertEquals(emptyList<String>(), ShadowCloseGuard.getErrors()
            .mapNotNull { e -> e.stackTrace.firstOrNull { it.className == UserPropertiesContact::class.java.name }?.methodName })
    }

    @Test fun userPropertyTypeIsReadAndAFailedReadGivesNull() {
        val contact = UserPropertiesContact(app)
        contact.persist(UserProperties("age", "30", "NUMBER"))
        assertEquals("30" to CustomEventDetailType.NUMBER, contact.getUserPropertyValueType("age").let { it.property to it.type })

        // Dropping the table makes the next read fail. Closing the connection makes that read open
        // a new one.
        DatabaseManager.getInstance().openConnection(app).writableDatabase.execSQL("DROP TABLE UserProperties")
        DatabaseManager.getInstance().closeConnection()
        // A failed read gives null instead of throwing.
        assertNull(contact.getUserPropertyValueType("age"))
    }
}
