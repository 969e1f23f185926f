package com.norrovio.lib.periodic;

import java.util.Arrays;
import java.util.List;

/**
 * The tasks run by PeriodicTasksExecutor, in this order.
 */
class PeriodicTaskList {

    /**
     * Fixed run order: AfterStartTask, GpsSyncTask, PeriodicSyncTask. Arrays.asList gives a
     * fixed-size list.
     */
    private static final List<TaskWrapper> periodicTaskList = Arrays.<TaskWrapper>asList(
            new TaskWrapper<>(AfterStartTask.class),
            new TaskWrapper<>(GpsSyncTask.class),
            new TaskWrapper<>(PeriodicSyncTask.class));

    static List<TaskWrapper> getPeriodicTaskList() {
        return periodicTaskList;
    }
}
