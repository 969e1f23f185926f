package pl.quamerio.push.service

import android.content.Intent

import androidx.core.app.JobIntentService

import registration.DeviceRegistration

import tasks.TaskRunner

/**
 * A service used to register the device at the push platform.
 * It runs [RegisterDeviceTask] with [TaskRunner].
 */
class RegisterDeviceService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        // Defaults to a normal, non-forced registration when the extra is absent.
        val force = intent.getBooleanExtra("pl.quamerio.push.service.EXTRA-FORCE", false)
        TaskRunner.execute(RegisterDeviceTask(this, force, null))
    }

    companion object {
        @JvmField
        val DEFAULT_ID = 0

        init {
            // Runs once, when the companion object is first used.
            DeviceRegistration()
        }
    }
}
