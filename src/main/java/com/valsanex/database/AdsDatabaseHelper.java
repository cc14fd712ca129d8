/*
 * Stores the app's ads, announcements, FAQs, follow-us entries, toggles, notifications and two
 * kinds of interaction tracking in one SQLite database, and maps rows to and from the model
 * objects. Every method takes a connection from getWritableDatabase, runs one raw query, insert,
 * update or delete, and reads result columns by position. Each reader therefore depends on the
 * column order written in onCreate. Ads are stored by insertAd, changed by updateAd, updateAdViews
 * and markAdActive, and picked again through the view and status queries. Tracking rows start with
 * fixed initial counters, are changed one column at a time, then read back in bulk and deleted by
 * id.
 */
package com.valsanex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsanex.model.AdDetails;
import com.valsanex.model.AdStats;
import com.valsanex.model.FaqItem;
import com.valsanex.model.FollowUsItem;
import com.valsanex.model.InfoItem;
import com.valsanex.model.NewsItem;
import com.valsanex.model.NotificationDetails;
import com.valsanex.model.ViewLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens the file lazily on the first getWritableDatabase call, and at that point
 * runs onCreate for a new file or onUpgrade when the stored version is lower than the one passed
 * to super.
 */
public class AdsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name and schema version handed to super are the fixed values ads.db and 5, and only
     * the context and factory come from the arguments. Raising the 5 is what makes onUpgrade run
     * on an existing install.
     */
    public AdsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, "ads.db", factory, 5);
    }

    /**
     * One helper is used from the main thread and from background tasks (SyncManager, the upload
     * tasks) at once, and each method closes the database when it is done. Each caller therefore
     * holds a reference of its own, so one caller's close cannot close it under another.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // super returns the helper's cached connection, opening, creating or upgrading the file on
        // first use.
        SQLiteDatabase db = super.getWritableDatabase();
        // acquireReference adds one to the connection's reference count, and each later db.close()
        // by a caller releases one. The connection really closes only when the count drops to
        // zero.
        db.acquireReference();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the cursor indexes used below: aid 0, apath 1, cid 2,
        // keyword 3 and so on through statuss 17, address 18, is_like 19, customhint 20 and
        // brandlogo 21. A column added anywhere but the end shifts every later index. aid is
        // INTEGER PRIMARY KEY, so it is the rowid, and a second row with the same aid is rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS adstable(aid INTEGER PRIMARY KEY,apath TEXT, cid TEXT, keyword TEXT, category TEXT, ourl TEXT, atype TEXT, isoffer TEXT, offername TEXT, cost TEXT, offertime TEXT, offerdetail TEXT, viewss INTEGER, allocateview INTEGER, latitude TEXT, longitude TEXT, contactno TEXT, statuss TEXT, address TEXT, is_like INTEGER, customhint TEXT, brandlogo TEXT)");
        // notiId ties an announcement to a notification and sits at index 5.
        // getAnnouncementsByNotiId filters on it, and several announcements may share one value.
        db.execSQL("CREATE TABLE IF NOT EXISTS Anntable(annId INTEGER PRIMARY KEY,anntitle TEXT, anndate TEXT, anndesc TEXT, annimagepath TEXT, notiId TEXT)");
        // Indexes used by the notification readers: notiid 0, notiisoffer 5, notirandom 14,
        // noticost 15, edate 16 and notificationid 17. edate is TEXT, so expiry filters on it
        // compare text, not numbers.
        db.execSQL("CREATE TABLE IF NOT EXISTS notitable(notiid INTEGER PRIMARY KEY,notimsg TEXT, notititle TEXT, notidesc TEXT, notiadtype TEXT, notiisoffer TEXT, notioname TEXT, notiotime TEXT, notiodetail TEXT, notilat TEXT, notilong TEXT, notiadd TEXT, noticontact TEXT, notiourl TEXT, notirandom TEXT, noticost TEXT, edate TEXT, notificationid INTEGER)");
        // notitrackid is given by the caller rather than generated. The seen, dial, order, share,
        // detail, map and like flags sit at indexes 2 to 8, watchTime at 9 and nskip at 10.
        db.execSQL("CREATE TABLE IF NOT EXISTS notitracktable(notitrackid INTEGER PRIMARY KEY,notiadsid INTEGER, notitrackseen INTEGER, notitrackdial INTEGER, notitrackorder INTEGER, notitrackshare INTEGER, notitrackdetail INTEGER, notitrackmap INTEGER, mylike INTEGER,watchTime INTEGER,nskip INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS followustable(fuid INTEGER PRIMARY KEY,followus TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS faqtable(qId INTEGER PRIMARY KEY,quest TEXT, ans TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS togtable(togid INTEGER PRIMARY KEY,togtitle TEXT, togdescription TEXT)");
        // guessntrack is the only table with AUTOINCREMENT, so SQLite assigns gtid. Each new row
        // gets a higher id than any used before, and ids are not reused after deletes, which is
        // what lets the MAX(gtid) readers find the newest row.
        db.execSQL("CREATE TABLE IF NOT EXISTS guessntrack(gtid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,gaid INTEGER, gdial INTEGER, gorderr INTEGER, gshare INTEGER, gdetail INTEGER, gmap INTEGER, gmylike INTEGER, gskipviews INTEGER, gsuccessview INTEGER, gfailureview INTEGER, gwatchTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only adstable is dropped. onCreate then recreates it, and because every statement there
        // uses IF NOT EXISTS, the other tables keep their rows and their current columns across
        // the upgrade. A column change to any other table is therefore not applied by this method.
        db.execSQL("DROP TABLE IF EXISTS adstable");
        onCreate(db);
    }

    // Getting active Ads that still have views left
    public List<AdDetails> getActiveAds() {
        // Builds one fully filled AdDetails per matching row, copying all 22 columns by index. The
        // list is empty when no ad qualifies.
        List<AdDetails> adsList = new ArrayList<AdDetails>();
        // Select Query
        String selectQuery = "SELECT * FROM adstable WHERE viewss <  \"allocateview\" AND statuss = \"1\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AdDetails adDetails = new AdDetails();
                adDetails.setAdId(cursor.getString(0));
                adDetails.setAdPath(cursor.getString(1));
                adDetails.setClientId(cursor.getString(2));
                adDetails.setKeyword(cursor.getString(3));
                adDetails.setCategory(cursor.getString(4));
                adDetails.setOrderUrl(cursor.getString(5));
                adDetails.setAdType(cursor.getString(6));
                adDetails.setIsOffer(cursor.getString(7));
                adDetails.setOfferName(cursor.getString(8));
                adDetails.setCost(cursor.getString(9));
                adDetails.setOfferTime(cursor.getString(10));
                adDetails.setOfferDetail(cursor.getString(11));
                // viewss and allocateview are INTEGER columns but are read as strings here; only
                // is_like at index 19 is read as an int.
                adDetails.setViews(cursor.getString(12));
                adDetails.setAllocateViews(cursor.getString(13));
                adDetails.setLat(cursor.getString(14));
                adDetails.setLon(cursor.getString(15));
                adDetails.setContactNo(cursor.getString(16));
                adDetails.setStatus(cursor.getString(17));
                adDetails.setAddress(cursor.getString(18));
                adDetails.setIsLike(cursor.getInt(19));
                adDetails.setCustomHint(cursor.getString(20));
                adDetails.setBrandLogo(cursor.getString(21));

                adsList.add(adDetails);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // This close releases only the reference taken by getWritableDatabase above, so other
        // callers keep their open connection.
        db.close();
        return adsList;
    }

    // Counting Ads that still have views left
    public int countPendingAds() {
        // count() always yields exactly one row, so the loop body runs once and numAds takes that
        // count. The initial 0 would remain only if no row came back.
        int numAds = 0;
        // Unlike getActiveAds, this ignores statuss, so it counts ads under their allocation
        // whatever their status and can exceed that list's size.
        String selectQuery = "SELECT  count(aid) FROM adstable WHERE viewss <  \"allocateview\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                numAds = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return numAds;
    }

    // Getting Ads by Id
    public List<AdDetails> getAdsById(String adId) {
        // Only aid, apath, cid and keyword are filled in, and the other AdDetails fields keep
        // their defaults. Because aid is the primary key, the list holds at most one item, and an
        // empty list means no ad has this id.
        List<AdDetails> adsList = new ArrayList<AdDetails>();
        // Select Query
        String selectQuery = "SELECT  * FROM adstable WHERE aid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null adId into the text "null", which matches no row. A digit
        // string is compared numerically with the integer key, so "7" finds aid 7.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(adId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AdDetails adDetails = new AdDetails();
                adDetails.setAdId(cursor.getString(0));
                adDetails.setAdPath(cursor.getString(1));
                adDetails.setClientId(cursor.getString(2));
                adDetails.setKeyword(cursor.getString(3));
                adsList.add(adDetails);
            } while (cursor.moveToNext());
        }
        db.close();
        return adsList;
    }

    // Getting Ads by Id and Path
    public List<AdDetails> getAdsByIdAndPath(String adId, String adPath) {
        // A row is returned only when both aid and apath match, so an ad whose stored apath
        // differs from adPath yields an empty list. The same four fields as getAdsById are filled.
        List<AdDetails> adsList = new ArrayList<AdDetails>();
        // Select Query
        String selectQuery = "Select * FROM adstable WHERE aid = ? AND apath = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(adId), String.valueOf(adPath)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AdDetails adDetails = new AdDetails();
                adDetails.setAdId(cursor.getString(0));
                adDetails.setAdPath(cursor.getString(1));
                adDetails.setClientId(cursor.getString(2));
                adDetails.setKeyword(cursor.getString(3));
                adsList.add(adDetails);
            } while (cursor.moveToNext());
        }
        db.close();
        return adsList;
    }

    // Getting Ads by Allocated Views
    public List<AdDetails> getAllocatedAds() {
        // As in getActiveAds, the quoted name is the column itself, so this selects ads whose
        // viewss exactly equals their allocation, whatever their statuss. With allocateview 5,
        // viewss 5 is returned but 4 and 6 are not. Only aid and atype (index 6) are read.
        List<AdDetails> adsList = new ArrayList<AdDetails>();
        // Select Query
        String selectQuery = "SELECT * FROM adstable WHERE viewss =  \"allocateview\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AdDetails adDetails = new AdDetails();
                adDetails.setAdId(cursor.getString(0));
                adDetails.setAdType(cursor.getString(6));

                adsList.add(adDetails);
            } while (cursor.moveToNext());
        }
        db.close();
        return adsList;
    }

    // Getting Inactive Ads
    public List<AdDetails> getInactiveAds() {
        List<AdDetails> adsList = new ArrayList<AdDetails>();
        // Select Query
        String selectQuery = "SELECT  * FROM adstable WHERE statuss=0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AdDetails adDetails = new AdDetails();
                adDetails.setAdId(cursor.getString(0));
                adDetails.setAdPath(cursor.getString(1));
                adDetails.setBrandLogo(cursor.getString(21));

                adsList.add(adDetails);
            } while (cursor.moveToNext());
        }
        db.close();
        return adsList;
    }

    // Updating Ads
    public void updateAd(AdDetails adDetails) {
        // Rewrites every column except aid and brandlogo from the given AdDetails and sets viewss
        // back to 0, so an updated ad starts counting views again. brandlogo keeps its stored
        // value. If no row has this aid, nothing changes and no error is raised.
        SQLiteDatabase db = this.getWritableDatabase();
        // The 19 placeholders are filled in order by the array below, with aid last for the WHERE
        // clause. A new column needs its value added at the same position in both. The quoted "0"
        // names no column, so it is a string that INTEGER affinity stores as 0.
        String strSQL = "UPDATE adstable SET apath= ?, cid= ?, keyword= ?, category= ?, ourl= ?"
                + ", atype= ?, isoffer= ?, offername= ?, cost= ?, offertime= ?"
                + ", offerdetail= ?, viewss=  \"0\", allocateview= ?, latitude= ?, longitude= ?"
                + ", contactno= ?, statuss= ?, address= ?, is_like= ?, customhint= ?"
                + " WHERE aid=?";
        db.execSQL(strSQL, new Object[]{adDetails.getAdPath(), adDetails.getClientId(),
                adDetails.getKeyword(), adDetails.getCategory(), adDetails.getOrderUrl(),
                adDetails.getAdType(), adDetails.getIsOffer(), adDetails.getOfferName(), adDetails.getCost(), adDetails.getOfferTime(),
                adDetails.getOfferDetail(), adDetails.getAllocateViews(), adDetails.getLat(), adDetails.getLon(),
                adDetails.getContactNo(), adDetails.getStatus(), adDetails.getAddress(), adDetails.getIsLike(), adDetails.getCustomHint(),
                adDetails.getAdId()});
    }

    // Marking Ads Active
    public void markAdActive(String id) {
        // Sets statuss to the string '1', the value getActiveAds selects on. An unknown id updates
        // no row.
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE adstable SET statuss= " +  " \"" + "1"
                + "\" WHERE " + "aid" + "=?";
        db.execSQL(strSQL, new String[]{ id });
    }

    // Updating Ads Views
    public void updateAdViews(String id, int views) {
        // views is pasted into a quoted literal, so 7 gives SET viewss= "7", which INTEGER
        // affinity stores as 7. The id is bound as a parameter. The stored count is replaced, not
        // incremented.
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE adstable SET viewss= " +  " \"" + views
                + "\" WHERE " + "aid" + "=?";
        db.execSQL(strSQL, new String[]{ id });
    }

    // Adding Ads
    public void insertAd(AdDetails adDetails, String status) {
        // viewss is forced to 0 here, and statuss comes from the status argument rather than from
        // the AdDetails.
        ContentValues values = new ContentValues();
        values.put("aid", adDetails.getAdId());
        values.put("apath", adDetails.getAdPath());
        values.put("cid", adDetails.getClientId());
        values.put("keyword", adDetails.getKeyword());
        values.put("category", adDetails.getCategory());
        values.put("ourl", adDetails.getOrderUrl());
        values.put("atype", adDetails.getAdType());
        values.put("isoffer", adDetails.getIsOffer());
        values.put("offername", adDetails.getOfferName());
        values.put("cost", adDetails.getCost());
        values.put("offertime", adDetails.getOfferTime());
        values.put("offerdetail", adDetails.getOfferDetail());
        values.put("viewss", 0);
        values.put("allocateview", adDetails.getAllocateViews());
        values.put("latitude", adDetails.getLat());
        values.put("longitude", adDetails.getLon());
        values.put("contactno", adDetails.getContactNo());
        values.put("statuss", status);
        values.put("address", adDetails.getAddress());
        values.put("is_like", adDetails.getIsLike());
        values.put("customhint", adDetails.getCustomHint());
        values.put("brandlogo", adDetails.getBrandLogo());

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        // insert reports a rejected row by returning -1 rather than throwing, and that result is
        // dropped. An aid that already exists therefore leaves the stored ad unchanged; updateAd
        // is the call that rewrites it.
        db.insert("adstable", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Looks the row up first and deletes only when it is found, so the result tells the caller
     * whether an ad with this id was present. The id used for the delete is the one read back from
     * the found row.
     */
    public boolean deleteAd(String adId) {
        boolean result = false;
        String query = "Select * FROM adstable WHERE aid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(adId)});
        AdDetails adDetails = new AdDetails();
        if (cursor.moveToFirst()) {
            adDetails.setAdId(cursor.getString(0));
            db.delete("adstable", "aid = ?", new String[] {String.valueOf(adDetails.getAdId())});
            result = true;
        }
        cursor.close();
        db.close();
        return result;
    }

    public int getMaxAdId() {
        // MAX returns exactly one row even on an empty table, with NULL as its value, and the loop
        // reads that one row. Otherwise the result is the largest aid stored.
        int maxAdId = 0;
        String selectQuery = "SELECT  MAX(aid) FROM adstable";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                maxAdId = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return maxAdId;
    }

    // Getting all Announcements
    public List<NewsItem> getAllAnnouncements() {
        // Reads every announcement in storage order. notiId is not read, so it stays unset on
        // these items.
        List<NewsItem> annList = new ArrayList<NewsItem>();
        // Select All Query
        String selectQuery = "SELECT  * FROM Anntable";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewsItem news = new NewsItem();
                news.setId(cursor.getString(0));
                news.setTitle(cursor.getString(1));
                news.setDate(cursor.getString(2));
                news.setDesc(cursor.getString(3));
                news.setImagePath(cursor.getString(4));

                annList.add(news);
            } while (cursor.moveToNext());
        }
        db.close();
        return annList;
    }

    // Getting Announcements by Notification Id
    public List<NewsItem> getAnnouncementsByNotiId(String notiId) {
        // Uses the same mapping as getAllAnnouncements but also fills notiId. Several
        // announcements can carry one notification id, so the list may hold more than one item.
        List<NewsItem> annList = new ArrayList<NewsItem>();
        // Select Query
        String selectQuery = "SELECT  * FROM Anntable WHERE notiId = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(notiId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewsItem news = new NewsItem();
                news.setId(cursor.getString(0));
                news.setTitle(cursor.getString(1));
                news.setDate(cursor.getString(2));
                news.setDesc(cursor.getString(3));
                news.setImagePath(cursor.getString(4));
                news.setNotiId(cursor.getString(5));

                annList.add(news);
            } while (cursor.moveToNext());
        }
        db.close();
        return annList;
    }

    public int getMaxAnnouncementId() {
        int maxAnnouncement = 0;
        // Same single-row MAX query as getMaxAdId, applied to annId.
        String selectQuery = "SELECT  MAX(annId) FROM Anntable";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                maxAnnouncement = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return maxAnnouncement;
    }

    // Adding Announcements
    public void insertAnnouncement(String annId, String title, String date, String desc, String imagePath, String notiId) {
        // annId is the primary key and comes from the caller, so an id that is already stored
        // makes insert return -1, and the old announcement stays.
        ContentValues values = new ContentValues();
        values.put("annId", annId);
        values.put("anntitle", title);
        values.put("anndate", date);
        values.put("anndesc", desc);
        values.put("annimagepath", imagePath);
        values.put("notiId", notiId);

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("Anntable", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Uses the same look-up-then-delete order as deleteAd, and returns true only when the row was
     * found and removed.
     */
    public boolean deleteAnnouncement(String annId) {
        boolean result = false;
        String query = "Select * FROM Anntable WHERE annId = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(annId)});
        NewsItem newsItem = new NewsItem();
        if (cursor.moveToFirst()) {
            newsItem.setId(cursor.getString(0));
            db.delete("Anntable", "annId = ?", new String[] {String.valueOf(newsItem.getId())});
            cursor.close();
            result = true;
        }
        db.close();
        return result;
    }


    // Getting all FAQs
    public List<FaqItem> getAllFaqs() {
        // Returns every FAQ in storage order with id, question and answer.
        List<FaqItem> qaList = new ArrayList<FaqItem>();
        // Select All Query
        String selectQuery = "SELECT  * FROM faqtable";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FaqItem faqItem = new FaqItem();
                faqItem.setId(cursor.getInt(0));
                faqItem.setQuestion(cursor.getString(1));
                faqItem.setAnswer(cursor.getString(2));

                qaList.add(faqItem);
            } while (cursor.moveToNext());
        }
        db.close();
        return qaList;
    }

    // Getting FAQ by Id
    public List<FaqItem> getFaqsById(int qId) {
        List<FaqItem> faqList = new ArrayList<FaqItem>();
        // Select Query
        String selectQuery = "SELECT  * FROM faqtable WHERE qId =  \"" + qId + "\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FaqItem faqItem = new FaqItem();
                faqItem.setId(cursor.getInt(0));
                faqItem.setQuestion(cursor.getString(1));

                faqList.add(faqItem);
            } while (cursor.moveToNext());
        }
        db.close();
        return faqList;
    }

    // Updating FAQ
    public void updateFaq(FaqItem faqItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE faqtable SET quest= ?, ans= ? WHERE qId=?";
        // Overwrites question and answer for one qId, with the id bound as text and matched
        // numerically. If no row matches, nothing is written.
        db.execSQL(strSQL, new Object[]{ faqItem.getQuestion(), faqItem.getAnswer(), String.valueOf(faqItem.getId()) });
    }

    // Adding FAQ
    public void insertFaq(FaqItem faqItem) {
        ContentValues values = new ContentValues();
        // The FAQ id comes from the item rather than being generated. A duplicate id makes insert
        // return -1, and the stored FAQ is left as it was.
        values.put("qId", faqItem.getId());
        values.put("quest", faqItem.getQuestion());
        values.put("ans", faqItem.getAnswer());

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("faqtable", null, values);
        db.close(); // Closing database connection
    }

    // Getting all FollowUs
    public List<FollowUsItem> getAllFollowUs() {
        // Returns every follow-us entry with its id and text.
        List<FollowUsItem> followUsList = new ArrayList<FollowUsItem>();
        // Select All Query
        String selectQuery = "SELECT  * FROM followustable";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FollowUsItem followUsItem = new FollowUsItem();
                followUsItem.setId(cursor.getInt(0));
                followUsItem.setFollowUs(cursor.getString(1));

                followUsList.add(followUsItem);
            } while (cursor.moveToNext());
        }
        db.close();
        return followUsList;
    }

    // Getting FollowUs by Id
    public List<FollowUsItem> getFollowUsById(int followUsId) {
        List<FollowUsItem> fusList = new ArrayList<FollowUsItem>();
        // Select Query
        String selectQuery = "SELECT  * FROM followustable WHERE fuid =  \"" + followUsId + "\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FollowUsItem fuItem = new FollowUsItem();
                fuItem.setId(cursor.getInt(0));
                fuItem.setFollowUs(cursor.getString(1));

                fusList.add(fuItem);
            } while (cursor.moveToNext());
        }
        db.close();
        return fusList;
    }

    // Updating FollowUs
    public void updateFollowUs(FollowUsItem followUsItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE followustable SET followus= ? WHERE fuid=?";
        // Replaces the stored text for one fuid and adds no row when the id is unknown.
        db.execSQL(strSQL, new Object[]{ followUsItem.getFollowUs(), String.valueOf(followUsItem.getId()) });
    }

    // Inserting FollowUs
    public void insertFollowUs(FollowUsItem followUsItem) {
        ContentValues values = new ContentValues();
        // fuid comes from the item, and an id that already exists is rejected by insert.
        values.put("fuid", followUsItem.getId());
        values.put("followus", followUsItem.getFollowUs());

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("followustable", null, values);
        db.close(); // Closing database connection
    }

    // Getting all Toggles
    public List<InfoItem> getAllToggles() {
        // Returns every toggle with its id, title and description.
        List<InfoItem> toggleList = new ArrayList<InfoItem>();
        // Select All Query
        String selectQuery = "SELECT  * FROM togtable";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                InfoItem togItem = new InfoItem();
                togItem.setId(cursor.getInt(0));
                togItem.setTitle(cursor.getString(1));
                togItem.setDescription(cursor.getString(2));

                toggleList.add(togItem);
            } while (cursor.moveToNext());
        }
        db.close();
        return toggleList;
    }

    // Getting Toggles by Id
    public List<InfoItem> getTogglesById(int togId) {
        List<InfoItem> togList = new ArrayList<InfoItem>();
        // Select Query
        String selectQuery = "SELECT  * FROM togtable WHERE togid =  \"" + togId + "\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                InfoItem togItem = new InfoItem();
                togItem.setId(cursor.getInt(0));
                togItem.setTitle(cursor.getString(1));

                togList.add(togItem);
            } while (cursor.moveToNext());
        }
        db.close();
        return togList;
    }

    // Updating Toggles
    public void updateToggle(InfoItem togItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE togtable SET togtitle= ?, " +
                "togdescription= ? WHERE togid=?";
        // Title and description are bound as parameters, so quotes inside them need no escaping.
        db.execSQL(strSQL, new Object[]{ togItem.getTitle(), togItem.getDescription(), String.valueOf(togItem.getId()) });
    }

    // Inserting Toggles
    public void insertToggle(InfoItem togItem) {
        ContentValues values = new ContentValues();
        // togid comes from the item, and a duplicate id leaves the stored toggle unchanged.
        values.put("togid", togItem.getId());
        values.put("togtitle", togItem.getTitle());
        values.put("togdescription", togItem.getDescription());

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("togtable", null, values);
        db.close(); // Closing database connection
    }

    // Getting Offer Notifications, newest first
    public List<NotificationDetails> getOfferNotifications() {
        // Offer notifications are rows whose notiisoffer is the string '1', sorted from the
        // highest notiid to the lowest. Columns 0 to 15 are copied, while edate and notificationid
        // are not.
        List<NotificationDetails> notiList = new ArrayList<NotificationDetails>();
        // Select Query
        String selectQuery = "SELECT  * FROM " + "notitable" + " WHERE " + "notiisoffer" + " =  \"" + "1"
                + "\"" + " ORDER BY " + "notiid" + " DESC ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                NotificationDetails notification = new NotificationDetails();
                notification.setNotiId(cursor.getString(0));
                notification.setNotiMsg(cursor.getString(1));
                notification.setNotiTitle(cursor.getString(2));
                notification.setNotiDesc(cursor.getString(3));
                notification.setNotiAdType(cursor.getString(4));
                notification.setNotiIsOffer(cursor.getString(5));

                notification.setNotiOName(cursor.getString(6));
                notification.setNotiOTime(cursor.getString(7));
                notification.setNotiODetail(cursor.getString(8));
                notification.setNotiLat(cursor.getString(9));
                notification.setNotiLong(cursor.getString(10));

                notification.setNotiAdd(cursor.getString(11));
                notification.setContactNo(cursor.getString(12));
                notification.setOrderUrl(cursor.getString(13));
                notification.setNotiRandomId(cursor.getString(14));
                notification.setNotiCost(cursor.getString(15));

                notiList.add(notification);
            } while (cursor.moveToNext());
        }

        db.close();
        return notiList;
    }

    // Getting Notification by Random Id
    public List<NotificationDetails> getNotificationsByRandom(String randomId) {
        // Fills a light view of each notification with this notirandom value: id, description,
        // offer detail, order url, cost, and notificationid (index 17), which is stored as the
        // track id. notirandom is not a key, so several rows can match.
        List<NotificationDetails> notiList = new ArrayList<NotificationDetails>();
        // Select Query
        String selectQuery = "SELECT  * FROM notitable WHERE notirandom = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(randomId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NotificationDetails notification = new NotificationDetails();
                notification.setNotiId(cursor.getString(0));

                notification.setNotiDesc(cursor.getString(3));

                notification.setNotiODetail(cursor.getString(8));

                notification.setOrderUrl(cursor.getString(13));
                notification.setNotiCost(cursor.getString(15));
                notification.setNotiTrackId(cursor.getInt(17));

                notiList.add(notification);
            } while (cursor.moveToNext());
        }
        db.close();
        return notiList;
    }

    // Getting Notification by Random Id
    public List<NotificationDetails> getNotificationsByRandomFull(String randomId) {
        // Runs the same lookup as getNotificationsByRandom but fills the offer, location and
        // contact fields (indexes 6 to 13) in place of the description.
        List<NotificationDetails> notiList = new ArrayList<NotificationDetails>();
        // Select Query
        String selectQuery = "SELECT  * FROM notitable WHERE notirandom = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(randomId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NotificationDetails notification = new NotificationDetails();
                notification.setNotiId(cursor.getString(0));

                notification.setNotiOName(cursor.getString(6));
                notification.setNotiOTime(cursor.getString(7));
                notification.setNotiODetail(cursor.getString(8));
                notification.setNotiLat(cursor.getString(9));
                notification.setNotiLong(cursor.getString(10));

                notification.setNotiAdd(cursor.getString(11));
                notification.setContactNo(cursor.getString(12));
                notification.setOrderUrl(cursor.getString(13));
                notification.setNotiCost(cursor.getString(15));

                notification.setNotiTrackId(cursor.getInt(17));

                notiList.add(notification);
            } while (cursor.moveToNext());
        }
        db.close();
        return notiList;
    }

    // Getting Notifications whose expiry date is on or before the given date
    public List<NotificationDetails> getExpiredNotifications(String expiryDate) {
        // edate is TEXT and the argument is bound as text, so <= compares character by character,
        // and '10' sorts before '9'. Results follow time order only when stored values and the
        // argument share one fixed-width, largest-unit-first format. Only notiid and notirandom
        // are read.
        List<NotificationDetails> notiList = new ArrayList<NotificationDetails>();
        // Select Query
        String selectQuery = "SELECT  * FROM notitable WHERE edate <= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(expiryDate)});
        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {
            do {
                NotificationDetails notification = new NotificationDetails();
                notification.setNotiId(cursor.getString(0));
                notification.setNotiRandomId(cursor.getString(14));

                notiList.add(notification);
            } while (cursor.moveToNext());
        }

        db.close();
        return notiList;
    }

    public int getMaxNotificationId() {
        int maxNotification = 0;
        // Same single-row MAX query as getMaxAdId, over notiid.
        String selectQuery = "SELECT  MAX(" + "notiid" + ") FROM " + "notitable";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                maxNotification = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return maxNotification;
    }

    // Adding Notifications
    public void insertNotification(String notiId, String notiMsg, String notiTitle, String notiDesc,
                                   String notiAdType, String notiIsOffer, String notiOName, String notiOTime,
                                   String notiODetail, String notiLat, String notiLon, String notiAdd,
                                   String notiContact, String notiUrl, String notiRandom, String notiCost,
                                   String expDate, int notificationId) {
        // Every column comes from the arguments. notiid is the primary key, so a repeated id is
        // rejected, and notificationid is later read back at index 17 as the track id.
        ContentValues values = new ContentValues();
        values.put("notiid", notiId);
        values.put("notimsg", notiMsg);
        values.put("notititle", notiTitle);
        values.put("notidesc", notiDesc);
        values.put("notiadtype", notiAdType);
        values.put("notiisoffer", notiIsOffer);
        values.put("notioname", notiOName);
        values.put("notiotime", notiOTime);
        values.put("notiodetail", notiODetail);
        values.put("notilat", notiLat);
        values.put("notilong", notiLon);
        values.put("notiadd", notiAdd);
        values.put("noticontact", notiContact);
        values.put("notiourl", notiUrl);
        values.put("notirandom", notiRandom);
        values.put("noticost", notiCost);
        values.put("edate", expDate);
        values.put("notificationid", notificationId);

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("notitable", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Look-up-then-delete by notiid. An AdDetails object is used only to carry the found id into
     * the delete.
     */
    public boolean deleteNotification(String notiId) {
        boolean result = false;
        String query = "Select * FROM notitable WHERE notiid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(notiId)});
        AdDetails adDetails = new AdDetails();
        if (cursor.moveToFirst()) {
            adDetails.setAdId(cursor.getString(0));
            db.delete("notitable", "notiid = ?", new String[] {String.valueOf(adDetails.getAdId())});
            cursor.close();
            result = true;
        }
        db.close();
        return result;
    }

    // Updating Notification Track seen state, watch time and skips
    public void updateNotiTrackProgress(String id, int seen, int watchTime, int skipCount) {
        // Replaces the seen flag, watch time and skip count in one statement. Each int is pasted
        // as quoted digits that INTEGER affinity stores as a number, so seen 1, watch 30 and skip
        // 2 give notitrackseen 1, watchTime 30 and nskip 2. The values overwrite what was stored
        // rather than adding to it.
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE notitracktable SET notitrackseen= " +  " \"" + seen + "\", watchTime= "
                + " \"" + watchTime + "\", nskip= " + " \"" + skipCount + "\" WHERE " + "notitrackid" + "=?";
        db.execSQL(strSQL, new String[]{ String.valueOf(id) });
    }

    // Adding Notifications Track
    public void insertNotiTrack(String notiTrackId, String notiAdsId) {
        // The caller supplies both the track id and the notification ad id. Every flag, watchTime
        // and nskip start at 0, which keeps a new track out of getSeenNotiTracks until its seen
        // value rises above 0.
        ContentValues values = new ContentValues();
        values.put("notitrackid",notiTrackId);
        values.put("notiadsid",notiAdsId);
        values.put("notitrackseen",0);
        values.put("notitrackdial",0);
        values.put("notitrackorder",0);
        values.put("notitrackshare",0);
        values.put("notitrackdetail",0);
        values.put("notitrackmap",0);
        values.put("mylike",0);
        values.put("watchTime",0);
        values.put("nskip",0);

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("notitracktable", null, values);
        db.close(); // Closing database connection
    }

    // Marking Notification Dialed
    public void markNotiDialed(String id) {
        // Each mark method sets one flag of one notification track to 1. Calling it again leaves
        // the flag at 1, and an unknown id changes no row.
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE notitracktable SET notitrackdial= " +  " \"" + "1"
                + "\" WHERE " + "notitrackid" + "=?";
        db.execSQL(strSQL, new String[]{ id });
    }

    // Marking Notification Ordered
    public void markNotiOrdered(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE notitracktable SET notitrackorder= " +  " \"" + "1"
                + "\" WHERE " + "notitrackid" + "=?";
        db.execSQL(strSQL, new String[]{ id });
    }

    // Marking Notification Shared
    public void markNotiShared(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE notitracktable SET notitrackshare= " +  " \"" + "1"
                + "\" WHERE " + "notitrackid" + "=?";
        db.execSQL(strSQL, new String[]{ id });
    }

    // Marking Notification Detail Viewed
    public void markNotiDetailViewed(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE notitracktable SET notitrackdetail= " +  " \"" + "1"
                + "\" WHERE " + "notitrackid" + "=?";
        db.execSQL(strSQL, new String[]{ id });
    }

    // Marking Notification Map Viewed
    public void markNotiMapViewed(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE notitracktable SET notitrackmap= " +  " \"" + "1"
                + "\" WHERE " + "notitrackid" + "=?";
        db.execSQL(strSQL, new String[]{ id });
    }

    // Marking Notification Liked
    public void markNotiLiked(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The like flag lives in the mylike column (index 8) rather than a notitrack-prefixed one.
        String strSQL = "UPDATE notitracktable SET mylike= " +  " \"" + "1"
                + "\" WHERE " + "notitrackid" + "=?";
        db.execSQL(strSQL, new String[]{ id });
    }

    // Getting seen Notification Tracks
    public List<ViewLog> getSeenNotiTracks() {
        List<ViewLog> viewLogList = new ArrayList<ViewLog>();
        int seenCount = 0;
        // Select Query
        String selectQuery = "SELECT  * FROM " + "notitracktable" + " WHERE " + "notitrackseen" + " >  \"" + seenCount
                + "\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ViewLog viewLog = new ViewLog();
                viewLog.setId(cursor.getInt(0));
                viewLog.setSeen(cursor.getInt(2));
                viewLog.setDial(cursor.getInt(3));
                viewLog.setOrder(cursor.getInt(4));
                viewLog.setShare(cursor.getInt(5));
                viewLog.setDetail(cursor.getInt(6));
                viewLog.setMap(cursor.getInt(7));
                viewLog.setMyLike(cursor.getInt(8));
                viewLog.setWatchTime(cursor.getInt(9));
                viewLog.setSkipCount(cursor.getInt(10));

                viewLogList.add(viewLog);
            } while (cursor.moveToNext());
        }
        db.close();
        return viewLogList;
    }

    /**
     * Look-up-then-delete by notitrackid, returning true only when the row existed and was
     * removed.
     */
    public boolean deleteNotiTrack(String notiTrackId) {
        boolean result = false;
        String query = "Select * FROM notitracktable WHERE notitrackid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(notiTrackId)});
        ViewLog viewLog = new ViewLog();
        if (cursor.moveToFirst()) {
            viewLog.setId(cursor.getInt(0));
            db.delete("notitracktable", "notitrackid = ?", new String[] {String.valueOf(viewLog.getId())});
            cursor.close();
            result = true;
        }
        db.close();
        return result;
    }

    public void insertGuessTrack(int adId, int successViews, int failureViews, int watchTime ) {
        // gtid is left to AUTOINCREMENT, and the new id is not returned; the MAX(gtid) readers
        // give it afterwards. gskipviews starts at 1 rather than 0 and is set back to 0 by
        // updateGuessResult.
        ContentValues values = new ContentValues();
        values.put("gaid", adId);
        values.put("gdial", 0);
        values.put("gorderr", 0);
        values.put("gshare", 0);
        values.put("gdetail", 0);
        values.put("gmap", 0);
        values.put("gmylike", 0);
        values.put("gskipviews", 1);
        values.put("gsuccessview", successViews);
        values.put("gfailureview", failureViews);
        values.put("gwatchTime", watchTime);

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("guessntrack", null, values);
        db.close(); // Closing database connection
    }

    // Getting Guess Tracks whose id is below the given one
    public List<AdStats> getGuessTracksBelow(int gtId) {
        List<AdStats> guessList = new ArrayList<AdStats>();
        // Select Query
        String selectQuery = "SELECT  * FROM guessntrack WHERE gtid <  \"" + gtId + "\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AdStats adStats = new AdStats();
                adStats.setGtId(cursor.getInt(0));
                adStats.setAdId(cursor.getInt(1));
                adStats.setDial(cursor.getInt(2));
                adStats.setOrder(cursor.getInt(3));
                adStats.setShare(cursor.getInt(4));
                adStats.setDetail(cursor.getInt(5));
                adStats.setMap(cursor.getInt(6));
                adStats.setMyLike(cursor.getInt(7));
                adStats.setSkipViews(cursor.getInt(8));
                adStats.setSuccessViews(cursor.getInt(9));
                adStats.setFailureViews(cursor.getInt(10));
                adStats.setWatchTime(cursor.getInt(11));

                guessList.add(adStats);
            } while (cursor.moveToNext());
        }
        db.close();
        return guessList;
    }

    // Getting All Guess Track
    public List<AdStats> getAllGuessTracks() {
        // Returns every guess track, mapping the 12 columns by position from gtid at 0 to
        // gwatchTime at 11.
        List<AdStats> guessList = new ArrayList<AdStats>();
        // Select All Query
        String selectQuery = "SELECT  * FROM guessntrack";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AdStats adStats = new AdStats();
                adStats.setGtId(cursor.getInt(0));
                adStats.setAdId(cursor.getInt(1));
                adStats.setDial(cursor.getInt(2));
                adStats.setOrder(cursor.getInt(3));
                adStats.setShare(cursor.getInt(4));
                adStats.setDetail(cursor.getInt(5));
                adStats.setMap(cursor.getInt(6));
                adStats.setMyLike(cursor.getInt(7));
                adStats.setSkipViews(cursor.getInt(8));
                adStats.setSuccessViews(cursor.getInt(9));
                adStats.setFailureViews(cursor.getInt(10));
                adStats.setWatchTime(cursor.getInt(11));

                guessList.add(adStats);
            } while (cursor.moveToNext());
        }
        db.close();
        return guessList;
    }

    // Updating Guess Dial
    public void updateGuessDial(String guessId, int dial) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Each updateGuess method writes its int, pasted as quoted digits and stored as a number,
        // into one column of the row with that gtid. For example, updateGuessDial("4", 1) sets
        // gdial to 1 on row 4, and an unknown gtid changes nothing.
        String strSQL = "UPDATE guessntrack SET gdial= " +  " \"" + dial
                + "\" WHERE gtid=?";
        db.execSQL(strSQL, new String[]{ guessId });
    }

    // Updating Guess Order
    public void updateGuessOrder(String guessId, int order) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The order flag is stored in the column gorderr, the name given in onCreate.
        String strSQL = "UPDATE guessntrack SET gorderr= " +  " \"" + order
                + "\" WHERE gtid=?";
        db.execSQL(strSQL, new String[]{ guessId });
    }

    // Updating Guess Share
    public void updateGuessShare(String guessId, int share) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE guessntrack SET gshare= " +  " \"" + share
                + "\" WHERE gtid=?";
        db.execSQL(strSQL, new String[]{ guessId });
    }

    // Marking Guess Detail Viewed
    public void updateGuessDetail(String guessId, int detail) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE guessntrack SET gdetail= " +  " \"" + detail
                + "\" WHERE gtid=?";
        db.execSQL(strSQL, new String[]{ guessId });
    }

    // Marking Guess Map Viewed
    public void updateGuessMap(String guessId, int map) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE guessntrack SET gmap= " +  " \"" + map
                + "\" WHERE gtid=?";
        db.execSQL(strSQL, new String[]{ guessId });
    }

    // Marking Guess Liked
    public void updateGuessLike(int guessId, int likeState) {
        SQLiteDatabase db = this.getWritableDatabase();
        // This one takes the id as an int and turns it into text for the bound parameter, where it
        // is matched numerically.
        String strSQL = "UPDATE guessntrack SET gmylike= " +  " \"" + likeState
                + "\" WHERE gtid=?";
        db.execSQL(strSQL, new String[]{ String.valueOf(guessId) });
    }

    // Updating Watch and Skip Views
    public void updateGuessSkipAndWatch(int guessId, int watch, int skip) {
        // The arguments come in the order watch then skip, while the statement sets gskipviews
        // first and gwatchTime second.
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE guessntrack SET gskipviews= " +  " \"" + skip + "\", " +
                "gwatchTime= " + " \"" + watch + "\" WHERE gtid=?";
        db.execSQL(strSQL, new String[]{ String.valueOf(guessId) });
    }

    // Updating Guess Success and Failure View
    public void updateGuessResult(int guessId, int success, int failure, int watch) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears gskipviews to 0 while recording success, failure and watch time together. For
        // example, updateGuessResult(3, 1, 0, 20) leaves row 3 with gskipviews 0, gsuccessview 1,
        // gfailureview 0 and gwatchTime 20.
        String strSQL = "UPDATE guessntrack SET gskipviews= " +  " \"" + 0 + "\", " +
                "gsuccessview= " + " \"" + success + "\", gfailureview= " + " \"" + failure + "\", gwatchTime= " + " \"" + watch + "\" WHERE gtid=?";
        db.execSQL(strSQL, new String[]{ String.valueOf(guessId) });
    }

    // Getting the highest Guess Track Id
    public int getLatestGuessId() {
        // Returns the highest gtid stored. Right after insertGuessTrack this is that new row,
        // unless another insert ran in between.
        int maxGuess = 0;
        String selectQuery = "SELECT  MAX(" + "gtid" + ") FROM " + "guessntrack";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                maxGuess = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return maxGuess;
    }

    // Getting the highest Guess Track Id
    public int getMaxGuessId() {
        // Runs the same MAX(gtid) query as getLatestGuessId and so returns the same value.
        int maxGuess = 0;
        String selectQuery = "SELECT  MAX(" + "gtid" + ") FROM " + "guessntrack";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                maxGuess = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return maxGuess;
    }

    public boolean deleteGuessTrack(int guessId) {
        boolean result = false;
        // guessId is an int, so only digits appear in the literal, and gtid is matched numerically.
        // This returns true only when that row existed and was deleted.
        String query = "Select * FROM guessntrack WHERE gtid =  \"" + guessId + "\"";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // AdStats only carries the found gtid into the delete below.
        AdStats adStats = new AdStats();
        if (cursor.moveToFirst()) {
            adStats.setGtId(cursor.getInt(0));
            db.delete("guessntrack", "gtid = ?", new String[] {String.valueOf(adStats.getGtId())});
            cursor.close();
            result = true;
        }
        db.close();
        return result;
    }
}
