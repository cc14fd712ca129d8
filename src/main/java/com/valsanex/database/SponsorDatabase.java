/*
 * Stores sponsor rows and reads them back, either all of them or by id, through one private query
 * method that maps each row to a VoucherItem. Each call opens and closes its own connection.
 */
package com.valsanex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsanex.model.VoucherItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sponsor ads that SyncManager fetches, keyed by the server's id, in "sponsor.db". Their
 * images live in /data/data/com.valsanex/SponsorAd/.
 */
public class SponsorDatabase extends SQLiteOpenHelper {

    public SponsorDatabase(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        // The name and version arguments are ignored, as in the other helpers.
        super(context, "sponsor.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sid is a plain primary key without AUTOINCREMENT and holds the id as given. A second
        // insert with the same sid breaks the constraint, and db.insert then returns -1 instead of
        // throwing.
        db.execSQL("CREATE TABLE sponsortable(sid INTEGER PRIMARY KEY, sname TEXT, spath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all stored sponsors; their image files are not touched here.
        db.execSQL("DROP TABLE IF EXISTS sponsortable");
        this.onCreate(db);
    }

    public void insertSponsor(VoucherItem sponsor) {
        ContentValues values = new ContentValues();
        values.put("sid", sponsor.getId());
        values.put("sname", sponsor.getName());
        values.put("spath", sponsor.getAdPath());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("sponsortable", null, values);
        db.close();
    }

    public List<VoucherItem> getAllSponsors() {
        return getSponsors("SELECT * FROM sponsortable", null);
    }

    public List<VoucherItem> getSponsorsById(int id) {
        // Returns at most one sponsor, since sid is the primary key, or an empty list when no row
        // has that id.
        return getSponsors("SELECT * FROM sponsortable WHERE sid = ?", new String[]{String.valueOf(id)});
    }

    private List<VoucherItem> getSponsors(String query, String[] args) {
        List<VoucherItem> sponsorList = new ArrayList<VoucherItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        // args is null for the unfiltered query; otherwise its values are bound to the ? marks in
        // order.
        Cursor cursor = db.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            do {
                VoucherItem sponsor = new VoucherItem();
                // Columns are read by index, 0 sid, 1 sname, 2 spath, matching the order in
                // onCreate.
                sponsor.setId(cursor.getInt(0));
                sponsor.setName(cursor.getString(1));
                sponsor.setAdPath(cursor.getString(2));
                sponsorList.add(sponsor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sponsorList;
    }
}
