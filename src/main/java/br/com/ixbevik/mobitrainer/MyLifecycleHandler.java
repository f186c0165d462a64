/*
 * Tracks how many activities sit between start and stop in one static count that every instance
 * shares, and reports the app as visible while that count is above zero.
 */
package br.com.ixbevik.mobitrainer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so that the GCM receiver knows whether the app is visible.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int started;

    /**
     * True while at least one started activity has not yet been reported as stopped.
     */
    public static boolean isApplicationVisible() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
