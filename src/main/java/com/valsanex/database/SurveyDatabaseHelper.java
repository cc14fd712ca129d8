/*
 * Keeps a local copy of surveys in survey.db as four tables linked by id. Categories point to a
 * survey through csurveyid, channels point to a category through chcategoryid, and programs point
 * to a channel through pchanelid. The insert methods store rows with their flags reset: status,
 * completion and selection to 0, and rate to "0". The mark and update methods change those flags
 * later, and the query methods map rows back to model objects by column position.
 * getActiveProgramsForSurvey follows the whole chain to collect the rated programs of one survey.
 */
package com.valsanex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsanex.model.CategoryItem;
import com.valsanex.model.ChannelItem;
import com.valsanex.model.ProgramItem;
import com.valsanex.model.SurveyItem;

import java.util.ArrayList;
import java.util.List;

public class SurveyDatabaseHelper extends SQLiteOpenHelper {

    public SurveyDatabaseHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        // Uses survey.db at schema version 3. Bumping this number runs onUpgrade, which wipes all
        // four tables.
        super(context, "survey.db", factory, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sstatus and siscomplete act as 0/1 flags. sNotiId holds the notification id passed to
        // insertSurvey. getCompletedSurveys reads sNotiId at position 7, and the other getters
        // read positions 0 to 6, so the column order must stay as written.
        String query = "CREATE TABLE mediasurvey(ssurveyid INTEGER PRIMARY KEY," +
                "ssurveyname TEXT, squestion TEXT, sdate TEXT, sstatus INTEGER, siscomplete INTEGER, scost TEXT, sNotiId " +
                "INTEGER)";

        db.execSQL(query);
        // Each category names its owning survey in csurveyid. cisselected starts at 0 and is set
        // by markCategorySelected.
        String query2 = "CREATE TABLE mediasurveycategory(ccategoryid INTEGER PRIMARY KEY," +
                "cimagepath TEXT, ctitle TEXT, csurveyid TEXT, cisselected INTEGER)";

        db.execSQL(query2);

        // chcategoryid links a channel to its category, and both getChannelsByCategory and the
        // program join filter on it.
        String query3 = "CREATE TABLE mediachanneloptions(chchanelid INTEGER PRIMARY KEY," +
                "chimagepath TEXT, chtitle TEXT, chcategoryid INTEGER, chisselected INTEGER)";

        db.execSQL(query3);

        // prate is stored as text. insertProgram writes "0" and updateProgramRate replaces it.
        String query4 = "CREATE TABLE mediaprogramoptions(pprogramid INTEGER PRIMARY KEY," +
                "pprogram TEXT, phostname TEXT, pchanelid INTEGER, prate TEXT)";

        db.execSQL(query4);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All four tables are dropped before being recreated, so every survey, category, channel
        // and program row is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS mediasurvey");
        db.execSQL("DROP TABLE IF EXISTS mediasurveycategory");
        db.execSQL("DROP TABLE IF EXISTS mediachanneloptions");
        db.execSQL("DROP TABLE IF EXISTS mediaprogramoptions");
        this.onCreate(db);
    }

    /**
     * Looks the row up first and deletes only when it exists, so the result is true exactly when a
     * survey with that id was present and false otherwise. Rows in the other tables that reference
     * the survey stay in place.
     */
    public boolean deleteSurveyById(String surveyId) {

        boolean result = false;

        String query = "Select * FROM mediasurvey WHERE ssurveyid = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(surveyId)});

        SurveyItem surveyItem = new SurveyItem();

        if (cursor.moveToFirst()) {
            surveyItem.setSurveyId(cursor.getString(0));
            db.delete("mediasurvey", "ssurveyid = ?",
                    new String[]{surveyId});
            cursor.close();
            result = true;
        }
        db.close();
        return result;
    }

    /**
     * Follows the same check-then-delete pattern as deleteSurveyById and returns true only if the
     * category existed. Channels under the category are not removed.
     */
    public boolean deleteCategoryById(String categoryId) {
        boolean result = false;

        String query = "Select * FROM mediasurveycategory WHERE ccategoryid = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(categoryId)});

        CategoryItem categoryItem = new CategoryItem();

        if (cursor.moveToFirst()) {
            categoryItem.setCategoryId(cursor.getString(0));
            db.delete("mediasurveycategory", "ccategoryid = ?",
                    new String[]{categoryId});
            cursor.close();
            result = true;
        }
        db.close();
        return result;
    }


    /**
     * Returns true only when a channel with that id existed and was deleted. Programs pointing at
     * it are kept.
     */
    public boolean deleteChannelById(String channelId) {
        boolean result = false;

        String query = "Select * FROM mediachanneloptions WHERE chchanelid = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(channelId)});

        ChannelItem channelItem = new ChannelItem();

        if (cursor.moveToFirst()) {
            channelItem.setChannelId(cursor.getString(0));
            db.delete("mediachanneloptions", "chchanelid = ?",
                    new String[]{channelId});
            cursor.close();
            result = true;
        }
        db.close();
        return result;
    }

    /**
     * Returns true only when a program with that id existed and was deleted.
     */
    public boolean deleteProgramById(String programId) {

        boolean result = false;

        String query = "Select * FROM mediaprogramoptions WHERE pprogramid = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(programId)});

        ProgramItem programItem = new ProgramItem();

        if (cursor.moveToFirst()) {
            programItem.setProgramId(cursor.getString(0));
            db.delete("mediaprogramoptions", "pprogramid = ?",
                    new String[]{programId});
            cursor.close();
            result = true;
        }
        db.close();
        return result;
    }

    /**
     * count() always yields exactly one row, so the loop runs once and the result is the number of
     * categories whose csurveyid equals surveyId. For example, three categories under survey "7"
     * give 3, and a survey with none gives 0.
     */
    public int countCategories(String surveyId) {

        String countQuery = "SELECT  count(ccategoryid) FROM mediasurveycategory WHERE csurveyid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(surveyId)});
        int categoryCount = 0;

        if (cursor.moveToFirst()) {
            do {
                categoryCount = cursor.getInt(0);

            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();
        return categoryCount;
    }

    /**
     * Flags the category as chosen by setting cisselected to 1. An id that matches no row updates
     * nothing.
     */
    public void markCategorySelected(String catId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + "mediasurveycategory" + " SET " +
                "cisselected" + "=  \"" +
                1 + "\" WHERE " + "ccategoryid" + "=?", new String[]{catId});
    }

    /**
     * Sets chisselected to 1 for the matching channel. An unknown id changes no row.
     */
    public void markChannelSelected(String channelId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + "mediachanneloptions" + " SET " +
                "chisselected" + "=  \"" +
                1 + "\" WHERE " + "chchanelid" + "=?", new String[]{channelId});
    }


    /**
     * Setting siscomplete to 1 takes the survey out of getPendingSurveys and into
     * getCompletedSurveys, which filters on siscomplete = 1.
     */
    public void markSurveyComplete(String surveyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + "mediasurvey" + " SET " +
                "siscomplete" + "=  \"" +
                1 + "\" WHERE " + "ssurveyid" + "=?", new String[]{surveyId});
    }


    /**
     * Setting sstatus to 1 is what lets a survey that is not yet complete appear in
     * getPendingSurveys.
     */
    public void markSurveyActive(String surveyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + "mediasurvey" + " SET " +
                "sstatus" + "=  \"" +
                1 + "\" WHERE " + "ssurveyid" + "=?", new String[]{surveyId});
    }

    /**
     * Replaces the stored rate of the program. A positive rate such as "4" lets the program pass
     * the prate>0 filter in getActiveProgramsForSurvey.
     */
    public void updateProgramRate(String programId, String rate) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + "mediaprogramoptions" + " SET " +
                "prate" + "= ? WHERE " + "pprogramid" + "=?", new String[]{String.valueOf(rate), programId});
    }


    /**
     * Only the id and the notification id from column 7 (sNotiId) are filled in. The other
     * SurveyItem fields keep whatever defaults the item has.
     */
    public List<SurveyItem> getCompletedSurveys() {
        List<SurveyItem> surveyList = new ArrayList<SurveyItem>();

        String query = "SELECT * FROM mediasurvey WHERE siscomplete = 1 ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                SurveyItem surveyItem = new SurveyItem();
                surveyItem.setSurveyId(cursor.getString(0));
                surveyItem.setNotiId(cursor.getInt(7));
                surveyList.add(surveyItem);
            } while (cursor.moveToNext());
        }
        db.close();

        return surveyList;
    }


    public List<ProgramItem> getActiveProgramsForSurvey(String surveyId) {
        List<ProgramItem> programList = new ArrayList<ProgramItem>();

        // Joins program to channel, channel to category and category to survey with inner-join
        // conditions. A program is returned only when its channel, that channel's category and
        // that category's survey all exist and the survey id matches. The prate>0 condition drops
        // programs still holding the "0" written by insertProgram, so only programs that
        // updateProgramRate has rated come back.
        String query = "SELECT p.pprogramid as pprogramid, p.pprogram as pprogram, p.phostname as phostname, p.pchanelid as pchanelid, p.prate as prate " +
                "FROM mediaprogramoptions p, mediachanneloptions ch, mediasurveycategory cate, mediasurvey s " +
                "WHERE p.pchanelid = ch.chchanelid AND ch.chcategoryid = cate.ccategoryid " +
                "AND cate.csurveyid = s.ssurveyid AND s.ssurveyid = ? AND p.prate>0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(surveyId)});

        if (cursor.moveToFirst()) {
            do {
                ProgramItem programItem = new ProgramItem();
                programItem.setProgramId(cursor.getString(0));
                programItem.setProgramName(cursor.getString(1));
                programItem.setHostName(cursor.getString(2));
                programItem.setChannelId(cursor.getString(3));
                programItem.setRating(cursor.getString(4));
                programList.add(programItem);
            } while (cursor.moveToNext());
        }
        db.close();

        return programList;
    }


    /**
     * Returns at most one survey, since ssurveyid is the primary key, and an empty list when the
     * id is unknown.
     */
    public List<SurveyItem> getSurveyById(String surveyId) {
        List<SurveyItem> surveyList = new ArrayList<SurveyItem>();

        String query = "Select * FROM mediasurvey WHERE ssurveyid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(surveyId)});

        if (cursor.moveToFirst()) {
            do {
                SurveyItem surveyItem = new SurveyItem();
                surveyItem.setSurveyId(cursor.getString(0));
                surveyItem.setSurveyName(cursor.getString(1));
                surveyItem.setSurveyQuestion(cursor.getString(2));
                surveyItem.setSurveyDate(cursor.getString(3));
                surveyItem.setSurveyStatus(cursor.getString(4));
                surveyItem.setSurveyIsComplete(cursor.getString(5));
                surveyItem.setSurveyCost(cursor.getString(6));
                surveyList.add(surveyItem);
            } while (cursor.moveToNext());
        }
        db.close();

        return surveyList;
    }

    /**
     * Returns every category whose csurveyid equals the given id, mapped by positions 0 to 4 in
     * table column order.
     */
    public List<CategoryItem> getCategoriesBySurvey(String surveyId) {
        List<CategoryItem> categoryList = new ArrayList<CategoryItem>();

        String query = "SELECT * FROM mediasurveycategory WHERE csurveyid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(surveyId)});

        if (cursor.moveToFirst()) {
            do {
                CategoryItem catItem = new CategoryItem();
                catItem.setCategoryId(cursor.getString(0));
                catItem.setCategoryPath(cursor.getString(1));
                catItem.setCategoryTitle(cursor.getString(2));
                catItem.setCategorySurveyId(cursor.getString(3));
                catItem.setCategoryIsSelected(cursor.getString(4));
                categoryList.add(catItem);

            } while (cursor.moveToNext());
        }
        db.close();

        return categoryList;
    }

    /**
     * Lists the channels of one category. Each row is mapped by position, so chisselected arrives
     * as text in column 4.
     */
    public List<ChannelItem> getChannelsByCategory(String catId) {
        List<ChannelItem> channelItemList = new ArrayList<ChannelItem>();

        String query = "SELECT * FROM mediachanneloptions WHERE chcategoryid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(catId)});

        if (cursor.moveToFirst()) {
            do {
                ChannelItem channelItem = new ChannelItem();
                channelItem.setChannelId(cursor.getString(0));
                channelItem.setChannelImagePath(cursor.getString(1));
                channelItem.setChannelTitle(cursor.getString(2));
                channelItem.setChannelCategoryId(cursor.getString(3));
                channelItem.setChannelIsSelected(cursor.getString(4));
                channelItemList.add(channelItem);

            } while (cursor.moveToNext());
        }
        db.close();

        return channelItemList;
    }

    /**
     * Lists every program of a channel whatever its rate, including unrated ones still at "0".
     */
    public List<ProgramItem> getProgramsByChannel(String channelId) {
        List<ProgramItem> programItemList = new ArrayList<ProgramItem>();


        String query = "SELECT * FROM mediaprogramoptions WHERE pchanelid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(channelId)});

        if (cursor.moveToFirst()) {
            do {
                ProgramItem programItem = new ProgramItem();
                programItem.setProgramId(cursor.getString(0));
                programItem.setProgramName(cursor.getString(1));
                programItem.setHostName(cursor.getString(2));
                programItem.setChannelId(cursor.getString(3));
                programItem.setRating(cursor.getString(4));
                programItemList.add(programItem);

            } while (cursor.moveToNext());
        }
        db.close();

        return programItemList;
    }

    /**
     * A survey is pending when it is active (sstatus 1) and not complete (siscomplete 0). Newly
     * inserted surveys have sstatus 0, so they appear here only after markSurveyActive.
     */
    public List<SurveyItem> getPendingSurveys() {
        List<SurveyItem> surveyList = new ArrayList<SurveyItem>();

        // Both conditions are written into the SQL text itself, so no selection arguments are
        // passed to rawQuery.
        String query = "Select * FROM mediasurvey WHERE siscomplete =  \"" +
                0 + "\" AND " + "sstatus" + " = \"" + 1 + "\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                SurveyItem surveyItem = new SurveyItem();
                surveyItem.setSurveyId(cursor.getString(0));
                surveyItem.setSurveyName(cursor.getString(1));
                surveyItem.setSurveyQuestion(cursor.getString(2));
                surveyItem.setSurveyDate(cursor.getString(3));
                surveyItem.setSurveyStatus(cursor.getString(4));
                surveyItem.setSurveyIsComplete(cursor.getString(5));
                surveyItem.setSurveyCost(cursor.getString(6));
                surveyList.add(surveyItem);
            } while (cursor.moveToNext());
        }
        db.close();

        return surveyList;
    }

    /**
     * Status and completion are always stored as 0 whatever the item carries, so a new survey is
     * neither pending nor completed until the mark methods run. notiId goes into sNotiId and comes
     * back from getCompletedSurveys. A repeated survey id makes insert return -1 and leaves the
     * existing row.
     */
    public void insertSurvey(SurveyItem surveyItem, int notiId) {

        ContentValues values = new ContentValues();
        values.put("ssurveyid", surveyItem.getSurveyId());
        values.put("ssurveyname", surveyItem.getSurveyName());
        values.put("squestion", surveyItem.getSurveyQuestion());
        values.put("sdate", surveyItem.getSurveyDate());
        values.put("sstatus", 0);
        values.put("siscomplete", 0);
        values.put("scost", surveyItem.getSurveyCost());
        values.put("sNotiId", notiId);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("mediasurvey", null, values);
        db.close();
    }

    /**
     * cisselected is always reset to 0. csurveyid must equal an existing survey id for
     * getCategoriesBySurvey and the program join to find this row.
     */
    public void insertCategory(CategoryItem catItem) {
        ContentValues values = new ContentValues();
        values.put("ccategoryid", catItem.getCategoryId());
        values.put("cimagepath", catItem.getCategoryPath());
        values.put("ctitle", catItem.getCategoryTitle());
        values.put("csurveyid", catItem.getCategorySurveyId());
        values.put("cisselected", 0);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("mediasurveycategory", null, values);
        db.close();

    }


    /**
     * chisselected starts at 0, and chcategoryid ties the channel to a category for
     * getChannelsByCategory.
     */
    public void insertChannel(ChannelItem channelItem) {
        ContentValues values = new ContentValues();
        values.put("chchanelid", channelItem.getChannelId());
        values.put("chimagepath", channelItem.getChannelImagePath());
        values.put("chtitle", channelItem.getChannelTitle());
        values.put("chcategoryid", channelItem.getChannelCategoryId());
        values.put("chisselected", 0);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("mediachanneloptions", null, values);
        db.close();

    }

    /**
     * Every program starts with rate "0", so it is left out of getActiveProgramsForSurvey until
     * updateProgramRate sets a positive rate.
     */
    public void insertProgram(ProgramItem programItem) {
        ContentValues values = new ContentValues();
        values.put("pprogramid", programItem.getProgramId());
        values.put("pprogram", programItem.getProgramName());
        values.put("phostname", programItem.getHostName());
        values.put("pchanelid", programItem.getChannelId());
        values.put("prate", "0");

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("mediaprogramoptions", null, values);
        db.close();

    }


}
