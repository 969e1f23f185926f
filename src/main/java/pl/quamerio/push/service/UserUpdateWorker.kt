/*
 * Runs a one-off background job that sends a user update using the stored token and, when asked,
 * clears that token afterwards. The companion enqueues the job with the unsubscribe flag as input
 * data, and doWork reads it back under the same key before calling the server.
 */
package pl.quamerio.push.service

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.coroutines.runBlocking
import logging.Logger
import model.UserUpdateBody
import network.UserApi
import storage.TokenStore

internal class UserUpdateWorker(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    companion object {
        fun enqueueUserUpdate(context: Context, unsubscribe: Boolean) {
            val data = workDataOf("quamerio-extra-unsubscribe-token" to unsubscribe)
            val work = OneTimeWorkRequestBuilder<UserUpdateWorker>()
                .setInputData(data)
                .build()

            WorkManager.getInstance(context).enqueue(work)
        }
    }

    override fun doWork(): Result = runBlocking {
        // Defaults to false when the key is missing, so the token is kept.
        val unsubscribe = inputData.getBoolean("quamerio-extra-unsubscribe-token", false)

        val token = TokenStore.get()
        // With no token there is nothing to send, so the job ends as a success without a network
        // call.
        if (token.isNullOrBlank()) {
            return@runBlocking Result.success()
        }

        val result = UserApi.get().unsubscribe(token = token, body = UserUpdateBody())
        if (result.isSuccessful) {
            // The stored token is dropped only after the server accepted the unsubscribe
            if (unsubscribe) {
                TokenStore.clear()
            }
            Logger.info("User updated successfully")
            Result.success()
        } else {
            Logger.error("User cannot be updated, please check your connection")
            // Failure rather than retry means WorkManager does not run this request again.
            Result.failure()
        }
    }
}
