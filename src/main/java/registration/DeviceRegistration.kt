package registration

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import pl.quamerio.push.service.RegisterDeviceService

/**
 * Registration of the device at the push platform.
 */
class DeviceRegistration {
    companion object {
        /**
         * Queues [RegisterDeviceService], which registers the current Firebase token.
         */
        fun start(context: Context) {
            // JobIntentService needs one job id per service class, so enqueue
            // RegisterDeviceService with DEFAULT_ID everywhere. The intent carries no extras.
            JobIntentService.enqueueWork(context, RegisterDeviceService::class.java, RegisterDeviceService.DEFAULT_ID, Intent())
        }
    }
}
