package com.norrovio.lib.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norrovio.app
import com.norrovio.appWithSettings
import com.norrovio.await
import com.norrovio.db.EventsGateway
import com.norrovio.drain
import com.norrovio.lib.ActivityLifecycleListener
import com.norrovio.lib.R
import com.norrovio.lib.helper.PreferencesGateway
import com.norrovio.model.Event
import com.norrovio.resetLibrary
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Before fun reset() {
        resetLibrary()
        PreferencesGateway(app).setAmUuid("uuid-1")
    }

    private fun extras(type: String, vararg more: Pair<String, String>) = Bundle().apply {
        // url points at the local server below; type chooses the action.
        listOf("pushId" to "p1", "title" to "Sale", "msg" to "-20% today", "url" to "$host/inapp.json", "type" to type,
            "cid" to "c1", "mid" to "m1", *more).forEach { (k, v) -> putString(k, v) }
    }

    private fun notification(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(0)

    /** The callbacks stored for the backend, once n of them have arrived. */
    private fun callbacks(n: Int): List<String> {
        await { EventsGateway(app).allEvents.size >= n }
        // A short extra wait, so a callback arriving after the nth is counted too.
        Thread.sleep(200)
        // Sorted, because callbacks may be stored in any order.
        return EventsGateway(app).allEvents.map { (it as Event).let { e -> "${e.details["actionType"]} ${e.eventType}" } }.sorted()
    }

    private fun startForeground() {
        // Registering the lifecycle listener and starting an activity puts the app in the
        // foreground.
        ActivityLifecycleListener.registerActivityLifecycleCallback(app as android.app.Application)
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    @Test fun eachTypeShowsItsNotificationWithItsTapAndReportsDisplayed() {
        // Each type's notification opens its own activity on tap.
        val targets = mapOf("U" to PushNotificationUrlActionActivity::class.java, "N" to PushNotificationActionActivity::class.java,
            "A" to AdvancedPushActionInApp::class.java)
        for ((type, target) in targets) {
            PushActionExecutor(extras(type), app).chooseAction(type)
            val shown = notification()!!
            assertEquals(listOf("Sale", "-20% today", "DEFAULT"),
                listOf(shown.extras.getString(Notification.EXTRA_TITLE), shown.extras.getString(Notification.EXTRA_TEXT), shown.channelId))
            assertEquals(target.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        }
        assertEquals(List(3) { "DISPLAYED PUSH_CALLBACK" }, callbacks(3))
    }

    @Test fun soundNameGetsItsOwnChannelAndAttachmentTheBigPicture() {
        // A sound name gets the channel NORROVIO_<name>; with sound turned off in settings, that
        // channel has no sound.
        PushActionExecutor(extras("N", "sn" to "bell"), appWithSettings("norrovio_notification_sound" to "false")).chooseAction("N")
        assertNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("NORROVIO_bell").sound)
        PushActionExecutor(extras("N", "sn" to "chime", "att-type" to "image/png", "att-url" to "$host/pic.png"), app).chooseAction("N")
        val shown = notification()!!
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel(shown.channelId)
        assertEquals("NORROVIO_chime" to "android.resource://pl.miderix.app/raw/chime", channel.id to channel.sound.toString())
        // The attachment is the 8x8 picture served below.
        assertEquals(8, (shown.extras.get(Notification.EXTRA_PICTURE) as Bitmap).width)
        assertEquals(List(2) { "DISPLAYED PUSH_CALLBACK" }, callbacks(2))
    }

    @Test fun missingExtraOrUnknownTypeShowsNothing() {
        // A missing mid, an unknown type and a lowercase type each show nothing and report
        // nothing.
        PushActionExecutor(extras("N").apply { remove("mid") }, app).chooseAction("N")
        PushActionExecutor(extras("D"), app).chooseAction("D")
        PushActionExecutor(extras("n"), app).chooseAction("n")
        assertNull(notification())
        assertEquals(emptyList<String>(), callbacks(0))
    }

    @Test fun advancedInAppOpensAtOnceInTheForeground() {
        startForeground()
        // In the foreground, type A opens its screen at once and posts no notification.
        PushActionExecutor(extras("A"), app).chooseAction("A")
        assertNull(notification())
        assertEquals(AdvancedPushActionInApp::class.java.name, shadowOf(app as android.app.Application).nextStartedActivity.component!!.className)
        assertEquals(listOf("DISPLAYED PUSH_CALLBACK"), callbacks(1))
    }

    @Test fun dismissingTheNotificationReportsDismissed() {
        PushActionExecutor(extras("N"), app).chooseAction("N")
        // The delete intent reaches the cancel receiver, which reports DISMISSED.
        notification()!!.deleteIntent.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("DISMISSED PUSH_CALLBACK", "DISPLAYED PUSH_CALLBACK"), callbacks(2))
    }

    @Test fun tapReportsActionTakenAndOpensTheLauncherOnlyWhenTheAppWasNeverShown() {
        PushActionExecutor(extras("N"), app).chooseAction("N")
        val tap = shadowOf(notification()!!.contentIntent).savedIntent
        Robolectric.buildActivity(PushNotificationActionActivity::class.java, tap).setup()
        // On the first tap the app was never shown, so the launcher activity is started.
        assertTrue(shadowOf(app as android.app.Application).nextStartedActivity.hasCategory(Intent.CATEGORY_LAUNCHER))

        startForeground()
        val again = Robolectric.buildActivity(PushNotificationActionActivity::class.java, tap).setup().get()
        // Once the app has been shown, the tap only finishes the activity.
        assertTrue(again.isFinishing)
        assertNull(shadowOf(app as android.app.Application).nextStartedActivity)
        assertEquals(listOf("ACTION_TAKEN PUSH_CALLBACK", "ACTION_TAKEN PUSH_CALLBACK", "DISPLAYED PUSH_CALLBACK"), callbacks(3))
    }

    @Test fun urlTapReportsOnceAndOpensTheLinkEachTime() {
        PushActionExecutor(extras("U", "am-deeplink-url" to "example.com/offer"), app).chooseAction("U")
        val tap = shadowOf(notification()!!.contentIntent).savedIntent
        // Each tap opens the link with https added, but ACTION_TAKEN is reported once.
        repeat(2) {
            val activity = Robolectric.buildActivity(PushNotificationUrlActionActivity::class.java, tap).setup().get()
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "https://example.com/offer", opened.action to opened.dataString)
        }
        assertEquals(listOf("ACTION_TAKEN PUSH_CALLBACK", "DISPLAYED PUSH_CALLBACK"), callbacks(2))
    }

    @Test fun advancedInAppIsBuiltFromTheServedJsonAndItsButtonOpensTheLink() {
        val activity = Robolectric.buildActivity(AdvancedPushActionInApp::class.java,
            Intent().putExtras(extras("A"))).setup().get()
        drain()
        val message = activity.findViewById<LinearLayout>(R.id.mainLayout)
        val views = (0 until message.childCount).map { message.getChildAt(it) }
        // Close button, title, description and the one button, in layout order; the picture comes
        // last.
        assertEquals(listOf("Close", "Sale", "-20% today", "Shop"), views.filterIsInstance<TextView>().map { it.text.toString() })
        assertNotNull((views.last() as ImageView).drawable)

        // views[3] is the Shop button.
        views[3].performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/shop", opened.action to opened.dataString)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("ACTION_TAKEN INAPP_CALLBACK", "DISPLAYED INAPP_CALLBACK"), callbacks(2))
    }

    @Test fun badInAppPayloadClosesTheScreen() {
        val activity = Robolectric.buildActivity(AdvancedPushActionInApp::class.java,
            Intent().putExtras(extras("A", "url" to "$host/empty.json"))).setup().get()
        // A body without inAppContent closes the screen and reports nothing.
        assertTrue(activity.isFinishing)
        assertEquals(emptyList<String>(), callbacks(0))
    }

    companion object {
        /**
         * An 8x8 PNG, so the shown big picture can be checked by its width.
         */
        private val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()

        private val files: Map<String, ByteArray> by lazy {
            val inApp = JSONObject("""{"structure": {"format": "WINDOW", "position": "CENTER", "messageColor": "#FFFFFF",
                "messageShape": 8, "button": {"color": "#1E88E5", "textColor": "#FFFFFF"}, "transparent": 40},
                "content": {"closeButton": true, "title": "Sale", "description": "-20% today", "pictureLink": "$host/pic.png"},
                "buttonsOption": [{"text": "Shop", "link": "example.com/shop"}]}""")
            // The in-app JSON is served as a string inside inAppContent, not as a nested object.
            mapOf("/inapp.json" to JSONObject().put("inAppContent", inApp.toString()).toString().toByteArray(),
                "/empty.json" to "{}".toByteArray(), "/pic.png" to picture)
        }

        /** Serves the in-app JSON and the picture on this machine, as octet-stream like any download. */
        private val host: String by lazy {
            // Port 0 picks a free port, which the host string then carries.
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            server.createContext("/") { exchange ->
                val body = files[exchange.requestURI.path]!!
                exchange.responseHeaders.set("Content-Type", "application/octet-stream")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            server.start()
            "http://localhost:${server.address.port}"
        }
    }
}
