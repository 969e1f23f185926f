/*
 * Runs push library initialization when the provider is created, and logs an error instead when no
 * context is available.
 */
package pl.quamerio.push.provider

import base.BaseContentProvider

import pl.quamerio.push.PushLog

import setup.PushInitializer

/**
 * Content provider used by application for initialization.
 */
class QuamerioProvider : BaseContentProvider() {
    override fun onCreate(): Boolean {
        context?.let {
            PushInitializer.initialize(it)
        } ?: PushLog.e("Corvana app cannot be initialized - context is null")

        return false
    }
}
