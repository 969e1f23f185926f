package com.norrovio.lib.periodic;

import android.content.Context;

import com.norrovio.lib.AmAppConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Holds a task class and builds a new instance on each run through reflection.
 */
class TaskWrapper<T extends AbstractPeriodicTask> {

    private Class<T> task;
    private boolean processed = false;

    TaskWrapper(Class<T> task) {
        this.task = task;
    }


    boolean isAlreadyProcessed() {
        return processed;
    }

    void processTask(Context context, AmAppConfig config) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Every wrapped task class must declare a public constructor taking (Context,
        // AmAppConfig), otherwise NoSuchMethodException is thrown.
        Constructor<T> constructor = task.getConstructor(Context.class, AmAppConfig.class);
        AbstractPeriodicTask task = constructor.newInstance(context, config);
        task.processTask();
        // Set only after processTask returns normally, so an exception leaves the wrapper eligible
        // for another run.
        processed = true;
    }

    @Override
    public String toString() {
        return "TaskWrapper{" +
                "task=" + task +
                ", processed=" + processed +
                '}';
    }
}
