/*
 * Tracks view counts and points in viewsdatabase2.db, using a views table keyed by id and a
 * datetable that holds a text date. Rows in views are created by insertViewsRecord or
 * insertPointsRow, changed by addViewPoints and subtractViewPoints, and read back by findById. The
 * two update methods compute new totals from the UserPoints object passed in rather than from the
 * stored row, so that object should hold current values. The string helpers turn null or
 * non-numeric column text into "0" before it is parsed.
 */
package com.valsanex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsanex.model.UserPoints;

public class ViewsDatabaseHelper extends SQLiteOpenHelper {

    public ViewsDatabaseHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        // The file name and schema version 1 are fixed here. Raising the version runs onUpgrade,
        // which drops both tables.
        super(context, "viewsdatabase2.db", factory, 1);
    }

    // Falls back to "0" when the value is not a number
    String toNumericOrZeroText(String str) {
        // Double.parseDouble accepts decimals, so "12.5" is returned unchanged. A null input
        // throws NullPointerException, which is caught like any other failure and gives "0".
        try {
            Double.parseDouble(str);
        } catch (Exception e) {
            str = "0";
        }
        return str;
    }

    /**
     * Returns the input unchanged when isNumeric accepts it and "0" otherwise. For example, "42"
     * stays "42" and null becomes "0".
     */
    String toNumericOrZero(String str) {
        if (!isNumeric(str)) {
            str = "0";
        }
        return str;
    }

    /**
     * Spaces are stripped before an int parse, so decimals such as "3.5" count as not numeric. A
     * null string makes replace throw, and the catch turns that into false.
     */
    boolean isNumeric(String str) {
        try {
            Integer.parseInt(str.replace(" ", ""));
            return true;
        } catch (Exception e) {
            return false;
        }

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions matter here, because findById reads id, todayviews, totalviews,
        // totalpoint and refpoint by index 0, 1, 2, 3 and 5.
        String query = "CREATE TABLE views(id INTEGER PRIMARY KEY," +
                "todayviews INTEGER," +
                "totalviews INTEGER, totalpoint DECIMAL, todaypoint DECIMAL, refpoint DECIMAL " +
                ")";

        db.execSQL(query);
        // datetable has its own integer id and a single text column for the date.
        String query2 = "CREATE TABLE datetable(id INTEGER PRIMARY KEY," +
                "updateddate TEXT" +
                ")";
        db.execSQL(query2);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and loses all stored views, points and dates.
        db.execSQL("DROP TABLE IF EXISTS views");
        db.execSQL("DROP TABLE IF EXISTS datetable");
        this.onCreate(db);
    }

    /**
     * id is not set, so SQLite assigns the next rowid as the primary key.
     */
    public void insertViewsRecord(UserPoints viewsRecord) {

        ContentValues values = new ContentValues();
        values.put("todayviews", viewsRecord.getTodayViews());
        values.put("totalviews", viewsRecord.getTotalViews());
        values.put("totalpoint", viewsRecord.getTotalPoint());
        values.put("todaypoint", viewsRecord.getTodayPoint());
        values.put("refpoint", viewsRecord.getRefPoint());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("views", null, values);
        db.close();
    }

    /**
     * Only totalpoint and refpoint are set, so the view counts are stored as NULL. findById later
     * reads those NULL counts as 0 through toNumericOrZero.
     */
    public void insertPointsRow(UserPoints viewsRecord) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("totalpoint", viewsRecord.getTotalPoint());
        values.put("refpoint", viewsRecord.getRefPoint());
        db.insert("views", null, values);

        db.close();
    }

    /**
     * The new total is the object's totalPoint minus points, so 12.5 minus 2.5 stores 10.0. The
     * return value is the number of rows updated, which is 0 when no row has that id.
     */
    public int subtractViewPoints(UserPoints userPoints, double points) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("totalpoint",
                (userPoints.getTotalPoint()) - (points));
        return db.update("views", values, "id = ? ",
                new String[]{String.valueOf(userPoints.getId())});
    }

    /**
     * Adds points to the total and one to totalviews from the values held in userPoints. For
     * example, a total of 10.5 plus 2.0 gives 12.5, and 4 views become 5.
     */
    public int addViewPoints(UserPoints userPoints, double points) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("totalpoint", (userPoints.getTotalPoint()) + (points));
        values.put("totalviews", (userPoints.getTotalViews()) + 1);

        return db.update("views", values, "id = ? ",
                new String[]{String.valueOf(userPoints.getId())});
    }

    /**
     * Returns null when no row has the id. The integer columns pass through toNumericOrZero, so
     * NULL counts become 0. totalpoint is parsed directly and must therefore hold a number.
     */
    public UserPoints findById(int id) {
        String query = "Select * FROM views WHERE id =  \"" + id + "\"";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        UserPoints user = new UserPoints();

        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            user.setId(Integer.parseInt(toNumericOrZero(cursor.getString(0))));
            user.setTodayViews(Integer.parseInt(toNumericOrZero(cursor.getString(1))));
            user.setTotalViews(Integer.parseInt(toNumericOrZero(cursor.getString(2))));
            user.setTotalPoint(Double.parseDouble(cursor.getString(3)));
            // Column 5 is refpoint. A null or non-numeric refpoint reads as 0.
            user.setRefPoint(Double.parseDouble(toNumericOrZeroText(cursor.getString(5))));

        } else {
            user = null;
        }
        cursor.close();
        db.close();
        return user;
    }


}
