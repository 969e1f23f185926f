package pl.quamerio.push.service

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import status.toEventStatus

import support.WorkSuccess

import tasks.TaskRunner

/**
 * A simple [Worker] service used to process received push status updates.
 * It processes data and passes it to [TaskRunner] after adding a timestamp.
 */
class PushStatusWorker(
        context: Context,
        private val params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): WorkSuccess {
        params.inputData.apply {
            val pushId = getString("quamerio-extra-push-id")
            // Seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
            val statusTimestamp = isoTimestamp(System.currentTimeMillis() / 1000)
            // A missing status string falls back to 0.
            val statusValue = getString("quamerio-extra-status")?.toEventStatus() ?: 0
            val additionalData = getString("quamerio-extra-details")
            val actionId = getString("quamerio-extra-action-id")

            // The push id and other strings may be null and are passed through unchanged.
            TaskRunner.execute(PushStatusTask(pushId, statusValue, statusTimestamp, actionId, additionalData, null))
        }

        // Success is returned once the task is handed off, whatever its outcome.
        return WorkSuccess()
    }
}
