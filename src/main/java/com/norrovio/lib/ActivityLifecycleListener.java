/*
 * Tracks whether any activity of the application is started, using a process-wide counter fed by
 * lifecycle callbacks that registerActivityLifecycleCallback hooks up only once. Because the
 * counter starts at -1, isForeground is true from the first start until every started activity has
 * stopped again.
 */
package com.norrovio.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * This class detect activity lifecycle
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleListener instance;
    /**
     * -1 means none started; for example start A gives 0, start B 1, stop A 0, stop B -1, and
     * isForeground turns false.
     */
    private static int numStarted = -1;
    /**
     * Set on the first activity start and never cleared.
     */
    private static Boolean appWasEverShown = false;

    public static void registerActivityLifecycleCallback(Application application) {
        Log.d("NorroVio", "ActivityLifecycleListener register");
        if (instance == null) {
            instance = new ActivityLifecycleListener();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        numStarted++;
        appWasEverShown = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        numStarted--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static Boolean isForeground() {
        return !(numStarted == -1);
    }

    public static Boolean checkAppWasEverShown() {
        return appWasEverShown;
    }
}
