package com.norrovio.lib.periodic;

import android.content.Context;
import android.util.Log;

import com.norrovio.lib.AmAppConfig;

import java.util.List;

/**
 * Eagerly created singleton that runs each listed periodic task once.
 */
public class PeriodicTasksExecutor {

    private static final PeriodicTasksExecutor executor;

    static {
        executor = new PeriodicTasksExecutor();
    }

    private PeriodicTasksExecutor() {
    }

    public static PeriodicTasksExecutor getInstance() {
        return executor;
    }

    public void executePeriodicTasks(Context context, AmAppConfig config) {
        Log.d("NorroVio", "PeriodicTasksExecutor");
        List<TaskWrapper> list = PeriodicTaskList.getPeriodicTaskList();
        for (TaskWrapper wrapper : list) {
            // Tasks already processed are skipped; a task that threw stays unprocessed and is
            // attempted again on the next call.
            if (!wrapper.isAlreadyProcessed()) {
                try {
                    wrapper.processTask(context, config);
                } catch (Exception e) {
                    // One failing task is logged and does not stop the tasks after it.
                    Log.e("NorroVio", String.format("Exception while processing periodic Task %s", wrapper.toString()), e);
                }
            }
        }
    }
}
