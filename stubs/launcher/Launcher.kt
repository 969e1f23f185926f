/*
 * Stand-in for the phone's launcher, for the start command (README). Robolectric plays Android:
 * this starts the backend replacements from stubs/server at the addresses the app's settings name,
 * creates the app's content provider as Android does when the process starts, taps the app's icon (the MAIN/LAUNCHER intent of the package), lets the alarms that the start set
 * for "now" fire once, as a phone would, and prints what the start did. Surefire runs it only when
 * asked for by name.
 */
import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import com.norrovio.lib.ActivityLifecycleListener
import com.norrovio.lib.helper.AmExecutor
import com.norrovio.lib.helper.PreferencesGateway
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pl.miderix.app.MainActivity
import pl.quamerio.push.provider.QuamerioProvider
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class Launcher {
    private val app = RuntimeEnvironment.getApplication()

    private fun port(setting: Int) = URL(app.getString(setting)).port

    private fun settle() {
        val done = CountDownLatch(1)
        AmExecutor.Wrapper.executor.execute { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun tapTheAppIcon() {
        TrackingServer.start(port(pl.miderix.app.R.string.norrovio_endpoint))
        PushPlatformServer.start(port(pl.miderix.app.R.string.quamerio_platform_url))

        Robolectric.setupContentProvider(QuamerioProvider::class.java)
        println("launcher: push library initialised by its provider, channel " +
            app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id })

        val tap = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launcher: tap on ${tap.component!!.className}")
        val activity = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        settle()
        println("launcher: ${activity.javaClass.simpleName} resumed; lifecycle listener sees the app in the foreground: " +
            ActivityLifecycleListener.isForeground())

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        for (alarm in alarms) {
            println("launcher: alarm set for ${shadowOf(alarm.operation).savedIntent.component!!.shortClassName}, " +
                "every ${alarm.interval / 60_000} min, first at start")
            // Each alarm fires once, right away; AlarmManager would fire it at its trigger time
            // and repeat it if it has an interval.
            alarm.operation!!.send()
        }
        shadowOf(Looper.getMainLooper()).idle()
        settle()
        println("launcher: device uuid from the tracking backend: ${PreferencesGateway(app).amUuid}")
        for (log in ShadowLog.getLogs().filter { it.tag == "NorroVio" || it.tag == "GeneratedPluginRegistrant" }) {
            println("log ${log.tag}: ${log.msg}")
        }
    }
}
