package com.norrovio

import android.app.AlarmManager
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import com.norrovio.lib.AmAppConfig
import com.norrovio.lib.helper.AmExecutor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

val app: Context get() = RuntimeEnvironment.getApplication()

/** Robolectric gives each test a new application; the library's process-wide singletons start again. */
fun resetLibrary() {
    // Static fields outlive the application Robolectric replaces, so they are reset by reflection.
    fun set(cls: String, field: String, value: Any?) =
        Class.forName(cls).getDeclaredField(field).apply { isAccessible = true }.set(null, value)
    set("com.norrovio.db.DatabaseHelper", "singleInstance", null)
    set("com.norrovio.db.DatabaseManager", "singleInstance", null)
    set("com.norrovio.lib.periodic.PeriodicSyncTrigger", "instance", null)
    set("com.norrovio.lib.ActivityLifecycleListener", "instance", null)
    set("com.norrovio.lib.ActivityLifecycleListener", "numStarted", -1)
    set("com.norrovio.lib.ActivityLifecycleListener", "appWasEverShown", false)
    (Class.forName("com.norrovio.lib.AmAppConfig").getDeclaredField("map")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // The periodic task list lives in a static field, so each task's processed flag is set back to
    // false.
    val list = Class.forName("com.norrovio.lib.periodic.PeriodicTaskList").getDeclaredMethod("getPeriodicTaskList")
    for (task in list.apply { isAccessible = true }.invoke(null) as List<*>)
        task!!.javaClass.getDeclaredField("processed").apply { isAccessible = true }.set(task, false)
    // The tracking server starts once per JVM, on the port of the configured endpoint; later tests
    // only clear its state.
    if (trackingServerPort == 0) {
        trackingServerPort = URL(AmAppConfig(app).endpoint).port
        TrackingServer.start(trackingServerPort)
    }
    TrackingServer.reset()
}

private var trackingServerPort = 0

/** Waits for the library's background tasks, then runs what they posted to the main thread. */
fun drain() = repeat(2) {
    val done = CountDownLatch(1)
    AmExecutor.Wrapper.executor.execute { done.countDown() }
    // A timeout of 10 seconds is not reported; the test's own assertions fail instead.
    done.await(10, TimeUnit.SECONDS)
    shadowOf(Looper.getMainLooper()).idle()
}

fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // Gives up after 10 seconds without failing, leaving the assertion that follows to report it.
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
}

val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

/** Fires the last alarm set for the receiver as the alarm manager does, and waits for its work. */
fun fireAlarm(receiver: Class<*>) {
    // Takes the alarm set most recently for that receiver; throws if there is none.
    alarms.last { shadowOf(it.operation).savedIntent.component?.className == receiver.name }.operation!!.send()
    shadowOf(Looper.getMainLooper()).idle()
    drain()
}

/** The application with some norrovio_* strings replaced; a null value is a missing resource. */
fun appWithSettings(vararg settings: Pair<String, String?>): Context {
    val base = app.resources
    val given = settings.toMap()
    val res = object : Resources(base.assets, base.displayMetrics, base.configuration) {
        // A null value gives id 0, which Resources treats as not found. Any other value gets
        // FAKE_ID plus its index, so getString can map back to it.
        override fun getIdentifier(name: String, defType: String?, defPackage: String?): Int =
            if (name in given) (if (given[name] == null) 0 else FAKE_ID + settings.indexOfFirst { it.first == name })
            else base.getIdentifier(name, defType, defPackage)

        override fun getString(id: Int): String =
            if (id >= FAKE_ID) settings[id - FAKE_ID].second!! else base.getString(id)
    }
    return object : ContextWrapper(app) {
        override fun getResources() = res
    }
}

/**
 * Ids at or above this are the ones handed out by appWithSettings.
 */
private const val FAKE_ID = 0x7f7f0000
