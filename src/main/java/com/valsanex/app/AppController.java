package com.valsanex.app;

import android.app.Application;
import android.content.Context;

/**
 * Application subclass that keeps the static instance and sets up analytics once per process.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();

    static AppController instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs in attachBaseContext because it has to happen before onCreate.
        android.support.d.a_2.a(this);
    }

    @Override

    public void onCreate() {
        super.onCreate();
        instance = this;

        // initialize2 throws if called twice, so it must stay here, where it runs once per
        // process.
        AnalyticsTrackers.initialize2(this);
        AnalyticsTrackers.getInstance2().getTracker(
                AnalyticsTrackers.TrackerTarget.APP);



    }


}
