package com.valsanex.app;

import android.app.Application;
import android.content.Context;

import com.valsanex.database.OfferDatabaseHelper;
import com.valsanex.home.AccountFragment;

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
        android.support.multidex.MultiDex.install(this);
    }

    @Override

    public void onCreate() {
        super.onCreate();
        instance = this;
        // SyncManager stores the offers it receives here, whichever screen or service fetched them.
        AccountFragment.offerDatabase = new OfferDatabaseHelper(this, null, null, 1);

        // initialize throws if called twice, so it must stay here, where it runs once per
        // process.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().getTracker(
                AnalyticsTrackers.TrackerTarget.APP);



    }


}
