package com.valsanex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known fix of a location provider.
 */
public class LocationHelper {

    Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the provider has no fix or the location permission is missing.
     */
    public Location getLocation(String provider) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // This returns only the cached fix and asks for no new one, so the result may be old
            // or null. An unknown provider name also comes back as null.
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
