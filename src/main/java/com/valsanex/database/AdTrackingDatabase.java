/*
 * Keeps sponsor-view records in one SQLite table. insertSponsorView adds a row, getSponsorViews
 * reads every row back by column position, and deleteSponsorView removes one row by its id. Each
 * method opens the database, runs its one statement and closes it again.
 */
package com.valsanex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsanex.model.SponsorTracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each view of a sponsor ad in "adtracking.db" until HomeFragment or BgService uploads it
 * to updateSponsorViews and deletes the row.
 */
public class AdTrackingDatabase extends SQLiteOpenHelper {

    public AdTrackingDatabase(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        // The name and version arguments are ignored, as in the other helpers.
        super(context, "adtracking.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getSponsorViews reads columns 0 to 4 by index from SELECT *, so the column order here
        // has to stay as it is.
        db.execSQL("CREATE TABLE sponsortrack(trackingid INTEGER PRIMARY KEY AUTOINCREMENT, sponsor_ad INTEGER, complete_views INTEGER, skip_views INTEGER, watchTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, including every view not yet uploaded, and creates
        // it empty.
        db.execSQL("DROP TABLE IF EXISTS sponsortrack");
        this.onCreate(db);
    }

    // trackingid is left out so that AUTOINCREMENT assigns it.
    public void insertSponsorView(SponsorTracking tracking) {
        ContentValues values = new ContentValues();
        values.put("sponsor_ad", tracking.getSponsorAd());
        values.put("complete_views", tracking.getCompleteViews());
        values.put("skip_views", tracking.getSkipViews());
        values.put("watchTime", tracking.getWatchTime());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("sponsortrack", null, values);
        db.close();
    }

    public List<SponsorTracking> getSponsorViews() {
        List<SponsorTracking> trackingList = new ArrayList<SponsorTracking>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM sponsortrack", null);
        // moveToFirst is false on an empty table, so an empty list is returned, never null.
        if (cursor.moveToFirst()) {
            do {
                SponsorTracking tracking = new SponsorTracking();
                // Indexes follow the create order: 0 trackingid, 1 sponsor_ad, 2 complete_views, 3
                // skip_views, 4 watchTime.
                tracking.setTrackingId(cursor.getInt(0));
                tracking.setSponsorAd(cursor.getInt(1));
                tracking.setCompleteViews(cursor.getInt(2));
                tracking.setSkipViews(cursor.getInt(3));
                tracking.setWatchTime(cursor.getInt(4));
                trackingList.add(tracking);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return trackingList;
    }

    public void deleteSponsorView(int trackingId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a string argument; an id with no row deletes nothing and raises no
        // error.
        db.delete("sponsortrack", "trackingid = ?", new String[]{String.valueOf(trackingId)});
        db.close();
    }
}
