/*
 * Opens from a notification: it removes any floating popup view held by PopupService, cancels the
 * notification whose id arrives in the "NotiRandomId" extra and writes progress for the matching
 * tracked offer. It then lists every offer notification from the database. Tapping a row opens
 * ShowOffer with that row's id, and Back restarts MainDrawer in a fresh task. The database,
 * preferences and list objects sit in static fields that each onCreate reassigns, so they always
 * belong to the most recently created instance.
 */
package com.valsanex;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.dialog.NearbyOfferAdapter;
import com.valsanex.model.NotificationDetails;
import com.valsanex.service.PopupService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResultActivity extends AppCompatActivity implements NearbyOfferAdapter.OnItemClickListener {

    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static AdsDatabaseHelper database;
    static ArrayList<NotificationDetails> offers;
    static ListView offerList;
    static NearbyOfferAdapter adapter;
    Activity activity;
    String category, today, offerName, dateTime, offerId;
    SyncManager tracker = new SyncManager(this);
    LinearLayout hideLayout;


    /**
     * NotificationManager.cancel only removes a notification posted under this same id, so the
     * caller must pass the id used when posting.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    @Override
    public void onItemClick(int position, NotificationDetails item) {
        // The offer's own screen, as its notification opens it
        Intent intent = new Intent(this, ShowOffer.class);
        // parseInt throws NumberFormatException when the stored id is not a plain decimal integer
        // string.
        intent.putExtra("NotiRandomId", Integer.parseInt(item.getNotiRandomId()));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainDrawer.class);
        // Clearing the task makes MainDrawer the only screen left, so Back from there cannot
        // return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_activity);
        activity = this;

        // Both static references must be set before the overlay can be removed; nulling popupView
        // afterwards stops a later screen from trying to remove the same view again.
        if (PopupService.popupView != null && PopupService.windowManager != null) {
            PopupService.windowManager.removeView(PopupService.popupView);
            PopupService.popupView = null;
        }


        database = new AdsDatabaseHelper(this, null, null, 1);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        hideLayout = (LinearLayout) findViewById(R.id.hide);
        hideLayout.setVisibility(View.GONE);

        category = preferences.getString("subcate", "");
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");

        today = dateFormat.format(cal1.getTime());
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and getInt falls back to 0
        // when the key is missing.
        int id = extras.getInt("NotiRandomId");

        cancelNotification(getApplicationContext(), id);

        List<NotificationDetails> notifRnd = database.getNotificationsByRandomFull(String.valueOf(id));

        if (notifRnd.size() > 0) {
            // When several rows share the id, the last one's values win; with no match, offerName
            // and offerId stay null.
            for (NotificationDetails note : notifRnd) {
                offerName = note.getNotiId();
                offerId = String.valueOf(note.getNotiTrackId());
            }
        }

        // This runs outside the try block, so the progress write happens even when loading the
        // list fails below.
        database.updateNotiTrackProgress(offerId, 1, 5, 0);


        try {

            String date = today;

            // The cast needs the helper to hand back an ArrayList; any exception from here down is
            // only logged, which leaves the screen without a list.
            offers = (ArrayList<NotificationDetails>) database.getOfferNotifications();
            offerList = (ListView) findViewById(R.id.offer_list);

            List<String> values = new ArrayList<String>();
            dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal1.getTime());

            SimpleDateFormat dateformatJava = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            adapter = new NearbyOfferAdapter(activity, R.layout.notification_list_item, R.id.offerTxt, offers);
            // Row taps come back to onItemClick on this activity.
            adapter.setListener(this);
            offerList.setAdapter(adapter);
        } catch (Exception ex) {
            Log.e("Ads db ", " Not found " + ex.toString());
        }


    }


}
