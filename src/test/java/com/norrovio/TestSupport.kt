package com.norrovio

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import org.robolectric.RuntimeEnvironment

val app: Context get() = RuntimeEnvironment.getApplication()

/** Robolectric gives each test a new application; the library's process-wide singletons start again. */
fun resetLibrary() {
    fun set(cls: String, field: String, value: Any?) =
        Class.forName(cls).getDeclaredField(field).apply { isAccessible = true }.set(null, value)
    set("com.norrovio.db.DatabaseHelper", "singleInstance", null)
    set("com.norrovio.db.DatabaseManager", "singleInstance", null)
    (Class.forName("com.norrovio.lib.AmAppConfig").getDeclaredField("map")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** The application with some norrovio_* strings replaced; a null value is a missing resource. */
fun appWithSettings(vararg settings: Pair<String, String?>): Context {
    val base = app.resources
    val given = settings.toMap()
    val res = object : Resources(base.assets, base.displayMetrics, base.configuration) {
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

private const val FAKE_ID = 0x7f7f0000
