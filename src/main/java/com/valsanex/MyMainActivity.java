/*
 * Reads the offer's and the user's coordinates from the default preferences and shows both, with
 * the straight-line distance between them in kilometres. When the user's position was never
 * stored, it shows a prompt to turn on GPS instead.
 */
package com.valsanex;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Locale;

/**
 * Where the offer is and where the user is, as coordinates, with the distance between them.
 */
public class MyMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_main_activity);
        TextView offerPlace = (TextView) findViewById(R.id.offerPlace);
        TextView myPlace = (TextView) findViewById(R.id.myPlace);
        TextView distance = (TextView) findViewById(R.id.distance);

        // ShowOffer and ShowAd store the four values together, and only when the user's location
        // is known.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only "mylat" is checked, because the four values are stored together, so its presence
        // stands for the other three.
        if (!prefs.contains("mylat")) {
            distance.setText("Turn on your GPS to find the nearest branch");
            return;
        }
        double lat = readDouble(prefs, "lat");
        double lon = readDouble(prefs, "lon");
        double myLat = readDouble(prefs, "mylat");
        double myLon = readDouble(prefs, "mylon");
        float[] meters = new float[1];
        // distanceBetween writes the distance in metres into meters[0]; a one-element array
        // receives only the distance, without bearings.
        Location.distanceBetween(myLat, myLon, lat, lon, meters);

        offerPlace.setText(String.format(Locale.US, "Offer: %.5f, %.5f", lat, lon));
        myPlace.setText(String.format(Locale.US, "You: %.5f, %.5f", myLat, myLon));
        // Metres become kilometres through a float division, so 2345.6 metres shows as "2.35  KM
        // Away".
        distance.setText(String.format("%.2f", meters[0] / 1000) + "  KM Away");
    }

    private static double readDouble(SharedPreferences prefs, String key) {
        // Each coordinate is kept as the bit pattern of a double inside a long preference, so the
        // long is turned back into the same double here.
        return Double.longBitsToDouble(prefs.getLong(key, 0));
    }
}
