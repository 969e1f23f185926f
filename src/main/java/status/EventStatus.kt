package status

import android.content.Context

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import pl.quamerio.push.service.PushStatusWorker

/**
 * The platform's code for a push status name; 0 for a name it does not know.
 */
fun String.toEventStatus(): Int = when (this) {
    "opened" -> 1
    "dismissed" -> 2
    else -> 0
}

/**
 * Hands the status of the push [pushId] to [PushStatusWorker], which sends it to the platform.
 */
fun reportPushStatus(context: Context, pushId: String?, status: String) {
    // Both values travel as work input under these keys; pushId may be null.
    val work = OneTimeWorkRequestBuilder<PushStatusWorker>()
            .setInputData(workDataOf("quamerio-extra-push-id" to pushId, "quamerio-extra-status" to status))
            .build()
    // The work runs later, off the caller's thread, and WorkManager keeps it queued across process
    // restarts.
    WorkManager.getInstance(context).enqueue(work)
}
