package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services Analytics' entry point: it sends nothing; it only hands out
 * trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker; the XML tracker configuration is not read. */
    public Tracker newTracker(int configResId) {
        // The context is ignored here.
        return new Tracker();
    }
}
