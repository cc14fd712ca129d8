/*
 * Holds a single process-wide instance that must be created by initialize before getInstance is
 * called; a second initialize or an early getInstance throws IllegalStateException. getTracker
 * builds a target's tracker on its first request from the app_tracker XML configuration, stores it
 * in a map, and returns the same object on later calls.
 */
package com.valsanex.app;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.valsanex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide analytics holder: initialize once, then getInstance; trackers are created lazily
 * and cached per target.
 */
public final class AnalyticsTrackers {

        public enum TrackerTarget {
            // Extend this enum for each tracker you use
            APP,
        }

        private static AnalyticsTrackers instance;
        /**
         * Only the application context is kept, so a long-lived instance does not hold on to the
         * activity it was given.
         */
        private final Context appContext;
        private final Map<TrackerTarget, Tracker> trackers
                = new HashMap<TrackerTarget, Tracker>();

        private AnalyticsTrackers(Context context) {
            appContext = context.getApplicationContext();
        }

        /**
         * Being static and synchronized means two threads cannot both pass the null check and
         * create two instances.
         */
        public static synchronized void initialize(Context context) {
            if (instance != null) {
                throw new IllegalStateException("Extra call to initialize analytics trackers");
            }

            instance = new AnalyticsTrackers(context);
        }

        public static synchronized AnalyticsTrackers getInstance() {
            if (instance == null) {
                throw new IllegalStateException("Call initialize() before getInstance()");
            }

            return instance;
        }

        /**
         * Synchronized on the instance, so concurrent first calls for one target create only one
         * tracker.
         */
        public synchronized Tracker getTracker(TrackerTarget target) {
            if (!trackers.containsKey(target)) {
                Tracker tracker;
                switch (target) {
                    case APP:

                            tracker = GoogleAnalytics.getInstance(appContext)
                                .newTracker(R.xml.app_tracker);

                        trackers.put(target, tracker);
                        break;

                    // Reached only if the enum gains a constant without a matching case.
                    default:
                        throw new IllegalArgumentException("Unhandled analytics target " + target);
                }

            }

            return trackers.get(target);
        }
    }
