package tasks

import java.util.concurrent.Executors

/**
 * Runs the library's tasks one after another on a background thread.
 */
object TaskRunner {
    /**
     * A single thread, so tasks never overlap and run in the order they were given.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
