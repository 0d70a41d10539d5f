package com.valsafen.android.internal.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs tasks one at a time, in the order given, on a background thread of its own; each result is
 * handed to the task's onPostExecute on the main thread. A task that throws is logged and dropped
 * (its onPostExecute does not run); the tasks after it still run.
 */
class TaskRunner {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "ValsaFen-TaskRunner").apply { isDaemon = true }
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T> execute(task: Task2<T>) {
        executor.execute {
            try {
                val result = task.doInBackground()
                mainHandler.post { task.onPostExecute(result) }
            } catch (e: Exception) {
                InternalLog.logError(TAG, "Task ${task.javaClass.simpleName} failed: $e")
            }
        }
    }

    abstract class Task2<T> {
        abstract fun doInBackground(): T

        abstract fun onPostExecute(result: T)
    }

    private companion object {
        const val TAG = "TaskRunner"
    }
}
