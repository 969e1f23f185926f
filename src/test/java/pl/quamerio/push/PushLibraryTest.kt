package pl.quamerio.push

import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.core.app.JobIntentService
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import pl.quamerio.push.fcm.NotificationCancelReceiver
import pl.quamerio.push.fcm.NotificationDataDownloadWorker
import pl.quamerio.push.fcm.NotificationOpenActivity
import pl.quamerio.push.fcm.QuamerioFirebaseMessagingService
import pl.quamerio.push.provider.QuamerioProvider
import pl.quamerio.push.service.EventsService
import pl.quamerio.push.service.PushPlatform
import pl.quamerio.push.service.PushStatusWorker
import pl.quamerio.push.service.RegisterDeviceService
import pl.quamerio.push.service.UserUpdateService
import pl.quamerio.push.web.WebviewActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PushLibraryTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private var server: HttpServer? = null

    /** The app's start, as Android does it, for each test; also a fresh shared context for the library. */
    @Before fun startApp() {
        resetPush()
        // The synchronous executor runs WorkManager's tasks on the calling thread, so a test sees
        // their effect without waiting.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Android creates content providers as the process starts; creating it here is what gives
        // the notification channel checked below.
        Robolectric.setupContentProvider(QuamerioProvider::class.java)
        // A fresh server per test: starting it clears what an earlier test sent.
        server = startPlatform()
    }

    @After fun stopPlatform() {
        // Queued TaskRunner requests finish while the server still answers, so none reaches the
        // next test's server.
        drain()
        server?.stop(0)
    }

    @Test fun providerCreatesNotificationChannel() {
        assertNotNull(nm.getNotificationChannel("quamerio_push"))
    }

    @Test @Config(application = ReceiversApp::class)
    fun messageIsForwardedShownAndBroadcast() {
        receive("id" to "1", "title" to "Sale", "body" to "Today")
        val started = shadowOf(app as Application).nextStartedActivity
        assertEquals(ReceiversApp.RECEIVER, started.component!!.className)
        assertEquals("pl.quamerio.push.REMOTE_MESSAGE_RECEIVED", started.action)
        // Forwarding to the listed receiver does not replace the notification: both happen.
        val shown = shadowOf(nm).allNotifications.single()
        assertEquals("Sale", shown.extras.getString("android.title"))
        assertEquals("quamerio_push", shown.channelId)
        // The message is also broadcast, as JSON in the extra.
        val broadcast = shadowOf(app as Application).broadcastIntents.single { it.action == "pl.quamerio.push.fcm.PUSH_ACTION" }
        assertEquals("Today", JSONObject(broadcast.getStringExtra("pl.quamerio.push.fcm.EXTRA_PUSH_MESSAGE")!!).getString("body"))
    }

    @Test @Config(application = ReceiversApp::class)
    fun messageWithoutIdOrTitleShowsNothingAndForwardingFailureStillShows() {
        // The listed receiver is not in the manifest: starting it fails.
        shadowOf(app as Application).checkActivities(true)
        receive("title" to "No id")
        receive("id" to "2")
        assertEquals(0, shadowOf(nm).allNotifications.size)
        // Forwarding fails here as well, yet this message is still shown.
        receive("id" to "3", "title" to "Shown")
        assertEquals("Shown", shadowOf(nm).allNotifications.single().extras.getString("android.title"))
    }

    @Test fun newTokenStartsRegistrationThatStopsWithoutFirebaseToken() {
        Robolectric.setupService(QuamerioFirebaseMessagingService::class.java).onNewToken("t")
        val job = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.single()
        assertEquals(ComponentName(app, RegisterDeviceService::class.java), job.service)
        // Robolectric does not run the scheduled job, so its work is run directly.
        runWork(RegisterDeviceService::class.java)
        // Waits for any TaskRunner work the registration started before the log is read.
        drain()
        // No FirebaseApp and no Play services here: no token, so nothing reaches the platform.
        assertTrue(ShadowLog.getLogsForTag("QuamerioPush").any { it.msg.contains("no Firebase token") })
        assertEquals(0, PushPlatformServer.received("/devices").size)
    }

    @Test fun downloadWorkerRefreshesOnlyActiveNotification() {
        receive("id" to "4", "title" to "Old")
        // Notification 4 is still showing, so the worker replaces its title.
        assertEquals(ListenableWorker.Result.success(), work<NotificationDataDownloadWorker>("push_message" to """{"id":"4","title":"New"}"""))
        assertEquals("New", shadowOf(nm).allNotifications.single().extras.getString("android.title"))
        nm.cancelAll()
        // Once cancelled, the same id is not shown again.
        work<NotificationDataDownloadWorker>("push_message" to """{"id":"4","title":"Again"}""")
        assertEquals(0, shadowOf(nm).allNotifications.size)
        // Missing input still ends in success, so WorkManager would not retry it.
        assertEquals(ListenableWorker.Result.success(), work<NotificationDataDownloadWorker>())
    }

    @Test fun tapReportsOpenedAndOpensLinkInWebview() {
        storeToken()
        receive("id" to "5", "title" to "Offer", "url" to "https://example.com/offer")
        // The intent inside the tap's PendingIntent, which starts NotificationOpenActivity.
        val tap = shadowOf(shadowOf(nm).allNotifications.single().contentIntent).savedIntent
        val activity = Robolectric.buildActivity(NotificationOpenActivity::class.java, tap).setup().get()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, web.component!!.className)
        assertEquals("https://example.com/offer", web.getStringExtra("pl.quamerio.push.web.extra-url"))
        assertTrue(activity.isFinishing)
        // Opened is sent as status 1; dismissed as 2, below.
        assertStatus("5", 1)
    }

    @Test fun dismissReportsDismissed() {
        storeToken()
        receive("id" to "6", "title" to "Bye")
        val delete = shadowOf(shadowOf(nm).allNotifications.single().deleteIntent).savedIntent
        NotificationCancelReceiver().onReceive(app, delete)
        assertStatus("6", 2)
    }

    @Test fun statusWorkerSendsStatusWithTimestamp() {
        storeToken()
        work<PushStatusWorker>("quamerio-extra-push-id" to "7", "quamerio-extra-status" to "opened", "quamerio-extra-details" to "d")
        val status = assertStatus("7", 1)
        assertEquals("d", status.getString("details"))
        // UTC to the second, with a Z and no fraction.
        assertTrue(status.getString("timestamp").matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ")))
    }

    @Test fun userUpdateSendsStoredToken() {
        storeToken()
        runWork(UserUpdateService::class.java)
        drain()
        assertEquals("tok", JSONObject(PushPlatformServer.received("/users").single()).getString("token"))
    }

    @Test fun unsentStatusIsStoredAndSentByEventsService() {
        storeToken()
        // With the platform down the status cannot be sent and must be kept for later.
        server!!.stop(0)
        work<PushStatusWorker>("quamerio-extra-push-id" to "8", "quamerio-extra-status" to "dismissed")
        drain()
        // Same port as before, with nothing received yet.
        server = startPlatform()
        runWork(EventsService::class.java)
        runWork(EventsService::class.java)
        drain()
        val events = PushPlatformServer.received("/events")
        // Sent once: the second run finds the stored events cleared.
        assertEquals(1, events.size)
        val event = JSONObject(events[0]).getJSONArray("events").getJSONObject(0)
        assertEquals("8", event.getString("pushId"))
        assertEquals(2, event.getInt("status"))
    }

    @Test fun webviewLoadsOnlyHttpLinks() {
        fun open(url: String) = Robolectric.buildActivity(WebviewActivity::class.java,
            Intent(app, WebviewActivity::class.java).putExtra("pl.quamerio.push.web.extra-url", url)).setup().get()
        val page = open("https://example.com/page")
        assertEquals("https://example.com/page", shadowOf(page.findViewById<WebView>(R.id.quamerio_webview)).lastLoadedUrl)
        // The page's URL becomes the activity title.
        assertEquals("https://example.com/page", page.title)
        // Up in the action bar closes the page.
        page.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(page.isFinishing)
        // A file link is not loaded at all.
        val file = open("file:///etc/hosts")
        assertNull(shadowOf(file.findViewById<WebView>(R.id.quamerio_webview)).lastLoadedUrl)
    }

    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.setupService(QuamerioFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    /**
     * Builds the worker and calls doWork on the calling thread, without WorkManager's scheduling
     * or constraints.
     */
    private inline fun <reified W : Worker> work(vararg input: Pair<String, String>) =
        TestWorkerBuilder.from(app, W::class.java, Executors.newSingleThreadExecutor())
            .setInputData(Data.Builder().apply { input.forEach { putString(it.first, it.second) } }.build())
            .build().doWork()

    /** The service's work run, as JobScheduler's job would run it. */
    private fun runWork(service: Class<out Service>) {
        val svc = Robolectric.buildService(service).create().get()
        // onHandleWork is protected, hence reflection; getDeclaredMethod only sees methods the
        // class itself declares, so the service passed must override it.
        service.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }.invoke(svc, Intent())
    }

    /** The token a registration would have stored. */
    private fun storeToken() = PushPlatform.prefs(app).edit().putString(PushPlatform.KEY_TOKEN, "tok").commit()

    private fun assertStatus(pushId: String, status: Int): JSONObject {
        drain()
        // Exactly one status post is expected per call.
        val sent = JSONObject(PushPlatformServer.received("/push/status").single())
        assertEquals("tok", sent.getString("token"))
        assertEquals(pushId, sent.getString("pushId"))
        assertEquals(status, sent.getInt("status"))
        return sent
    }
}

/** An app that lists its own receiver of incoming messages in quamerio_message_receivers, as an app may. */
class ReceiversApp : Application() {
    /**
     * Each call wraps the real resources; only the receivers array is replaced, every other id
     * reads as before.
     */
    override fun getResources(): Resources = super.getResources().let { base ->
        object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getStringArray(id: Int) = if (id == R.array.quamerio_message_receivers) arrayOf(RECEIVER) else base.getStringArray(id)
        }
    }

    companion object {
        const val RECEIVER = "pl.miderix.app.PushReceiver"
    }
}

/** Robolectric keeps statics across tests: JobIntentService's enqueuers hold an earlier test's JobScheduler. */
private fun resetPush() =
    (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** The platform stand-in on the port of the string resource quamerio_platform_url. */
private fun startPlatform(): HttpServer = PushPlatformServer.start(
    Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.quamerio_platform_url)).port)

/** Waits until every task handed to TaskRunner so far has run. */
private fun drain() {
    val done = CountDownLatch(1)
    tasks.TaskRunner.execute(Runnable { done.countDown() })
    // Fails after 10 seconds rather than hanging the run.
    assertTrue(done.await(10, TimeUnit.SECONDS))
}
