/*
 * Sets up the process: attachBaseContext installs MultiDex before onCreate runs, and onCreate
 * registers MyLifecycleHandler for activity lifecycle callbacks.
 */
package br.com.ixbevik.mobitrainer;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The lifecycle handler sees every activity of the app.
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
