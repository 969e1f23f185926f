package pl.quamerio.push.service

import android.content.Intent

import androidx.core.app.JobIntentService

import tasks.TaskRunner

/**
 * A service used to process stored push events.
 * It processes queued events with [TaskRunner].
 */
class EventsService : JobIntentService() {

    /**
     * Only reachable through getPendingEvents below.
     */
    private val pendingEvents = ArrayList<Any>()

    override fun onHandleWork(intent: Intent) {
        // The intent content is ignored; each run processes whatever events are stored.
        TaskRunner.execute(ProcessEventsTask(this, null))
    }

    companion object {
        @JvmField
        val DEFAULT_FLAGS = 0

        @JvmStatic
        fun getPendingEvents(service: EventsService) = service.pendingEvents
    }
}
