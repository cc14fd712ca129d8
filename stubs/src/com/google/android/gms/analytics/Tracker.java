package com.google.android.gms.analytics;

/** Stand-in for Google Play services Analytics' tracker: the app only holds it, so it has no members. */
public class Tracker {
}
