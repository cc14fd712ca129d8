/*
 * Stores offer records in the single SQLite table otable inside offer.db, and maps them to and
 * from OrderItem objects. insertOffer and updateOffer write rows keyed by oid. The three getters
 * run a query, walk the cursor and build one OrderItem per row from fixed column positions 0 to 4.
 * Every public method opens the database with getWritableDatabase, and the insert and getter
 * methods close it before returning.
 */
package com.valsanex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsanex.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class OfferDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name and schema version are fixed here. Raising the version number makes
     * SQLiteOpenHelper call onUpgrade on devices that already have the database.
     */
    public OfferDatabaseHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "offer.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because the getters read oid, oname, oamount, opath and oimage by
        // index 0 to 4, so adding or reordering columns shifts that mapping. oid is INTEGER
        // PRIMARY KEY, so it aliases the rowid and must be unique.
        String query = "CREATE TABLE otable(oid INTEGER PRIMARY KEY," +
                "oname TEXT, oamount TEXT, opath TEXT, oimage TEXT" +
                ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with every stored offer and then recreates it empty, so no
        // rows are carried over.
        db.execSQL("DROP TABLE IF EXISTS otable");
        this.onCreate(db);
    }

    public void insertOffer(OrderItem offerItem) {

        ContentValues values = new ContentValues();
        // oid is the primary key, so inserting an id that already exists fails. In that case
        // insert returns -1 instead of throwing, and the existing row is kept.
        values.put("oid", offerItem.getOrderId());
        values.put("oname", offerItem.getName());
        values.put("oamount", offerItem.getAmount());
        values.put("opath", offerItem.getPath());
        values.put("oimage", offerItem.getImage());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("otable", null, values);
        db.close();
    }

    public void updateOffer(OrderItem offItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Overwrites the four data columns of the row whose oid matches. If no row has that id,
        // nothing changes and no error is raised. Each value passes through String.valueOf, so a
        // null field is stored as the text "null".
        db.execSQL("UPDATE " + "otable" + " SET " +
                "oname" + "= ?, " +
                "oamount" + "= ?, " +
                "opath" + "= ?, " +
                "oimage" + "= ? WHERE " + "oid" + "=?", new String[]{
                String.valueOf(offItem.getName()),
                String.valueOf(offItem.getAmount()),
                String.valueOf(offItem.getPath()),
                String.valueOf(offItem.getImage()),
                offItem.getOrderId()});
    }

    /**
     * Returns a list, but because oid is the primary key it holds at most one offer. The list is
     * empty when no row matches.
     */
    public List<OrderItem> getOffersById(String orderId) {
        List<OrderItem> offerList = new ArrayList<OrderItem>();

        String query = "SELECT  * FROM otable WHERE oid = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(orderId)});

        // moveToFirst returns false on an empty result, which skips the loop and leaves the list
        // empty.
        if (cursor.moveToFirst()) {
            do {
                OrderItem offerItem = new OrderItem();
                offerItem.setOrderId(cursor.getString(0));
                offerItem.setName(cursor.getString(1));
                offerItem.setAmount(cursor.getString(2));
                offerItem.setPath(cursor.getString(3));
                offerItem.setImage(cursor.getString(4));
                offerList.add(offerItem);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return offerList;
    }

    public List<OrderItem> getOffersByIdAndImage(String orderId, String img) {
        List<OrderItem> offerList = new ArrayList<OrderItem>();

        // Both the id and the image must match, so the result is either the single row for that id
        // or nothing.
        String query = "Select * FROM otable WHERE oid = ?" +
                " AND " + "oimage" + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(orderId), String.valueOf(img)});

        if (cursor.moveToFirst()) {
            do {
                OrderItem offerItem = new OrderItem();
                offerItem.setOrderId(cursor.getString(0));
                offerItem.setName(cursor.getString(1));
                offerItem.setAmount(cursor.getString(2));
                offerItem.setPath(cursor.getString(3));
                offerItem.setImage(cursor.getString(4));
                offerList.add(offerItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return offerList;
    }


    /**
     * Reads every row with no filter, and an empty table yields an empty list.
     */
    public List<OrderItem> getAllOffers() {
        List<OrderItem> offerList = new ArrayList<OrderItem>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM otable", null);

        if (cursor.moveToFirst()) {
            do {
                OrderItem offerItem = new OrderItem();
                offerItem.setOrderId(cursor.getString(0));
                offerItem.setName(cursor.getString(1));
                offerItem.setAmount(cursor.getString(2));
                offerItem.setPath(cursor.getString(3));
                offerItem.setImage(cursor.getString(4));

                offerList.add(offerItem);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return offerList;
    }


}
