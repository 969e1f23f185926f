package support

import androidx.work.ListenableWorker

/**
 * The result of a worker that has done its work: WorkManager's success, with no output data.
 */
typealias WorkSuccess = ListenableWorker.Result.Success
