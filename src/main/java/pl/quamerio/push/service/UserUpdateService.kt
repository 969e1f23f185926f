package pl.quamerio.push.service

import android.content.Intent

import androidx.core.app.JobIntentService

import tasks.TaskRunner

/**
 * A service used to send user updates to the push platform.
 * It runs [UserUpdateTask] with [TaskRunner].
 */
class UserUpdateService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        // The intent content is ignored.
        TaskRunner.execute(UserUpdateTask(null))
    }

    companion object {
        @JvmField
        val DEFAULT_ID = 0
    }
}
