package com.norrovio.lib.helper;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The executor of the library's background tasks. It is AsyncTask's serial executor, so tasks
 * started with execute() and with this executor run one at a time in the order they were started:
 * a value stored by one task is there when the next task sends it.
 */
public class AmExecutor {

    public static class Wrapper {
        /**
         * One process-wide queue: a slow task delays every task started after it.
         */
        public static final Executor executor = AsyncTask.SERIAL_EXECUTOR;
    }
}
