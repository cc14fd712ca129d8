package com.valsanex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.valsanex.app.PermissionHelper;
import com.valsanex.database.AdTrackingDatabase;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.SponsorDatabase;
import com.valsanex.database.SurveyDatabaseHelper;
import com.valsanex.model.ProgramItem;
import com.valsanex.model.SurveyItem;
import com.valsanex.util.ClickCounter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * State and helpers shared by the screens and services: the preferences and database handles
 * the callers open, the load flags and counters of the sync, the buffers of the stats uploads,
 * and the file, network and notification helpers.
 */
public class AppUtils {

    /**
     * Null until a caller assigns them. Nothing in this class opens them.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    public static AdsDatabaseHelper adsDb;
    public static SponsorDatabase sponsorRepository;
    public static AdTrackingDatabase sponsorViews;
    public static SurveyDatabaseHelper surveyDb;

    public static PermissionHelper permissionHelper;
    public static ClickCounter jsonRequester = new ClickCounter();
    public static SyncManager syncManager = new SyncManager();

    // downloadSkipped: the last SyncManager download was skipped for lack of space.
    // statsUploading: 1 while a stats upload is in flight, 0 otherwise.
    public static boolean downloadSkipped, surveyLoaded, categoryLoaded, channelLoaded, programLoaded, adsLoaded;
    public static int statsUploading, pendingCount, surveyNotiId;

    // Game stats upload: one entry per tracked game row.
    public static List<Integer> guessTrackIds = new ArrayList<Integer>();
    /**
     * These lists stay index-aligned with guessTrackIds: entry i of each list belongs to the same
     * game row, so they must be filled and cleared together.
     */
    public static List<Integer> adIds = new ArrayList<Integer>();
    public static List<Integer> successViews = new ArrayList<Integer>();
    public static List<Integer> failureViews = new ArrayList<Integer>();
    public static List<Integer> dialHits = new ArrayList<Integer>();
    public static List<Integer> orderHits = new ArrayList<Integer>();
    public static List<Integer> shareHits = new ArrayList<Integer>();
    public static List<Integer> detailHits = new ArrayList<Integer>();
    public static List<Integer> mapHits = new ArrayList<Integer>();
    public static List<Integer> myLikes = new ArrayList<Integer>();
    public static List<Integer> skipViews = new ArrayList<Integer>();
    public static List<Integer> watchTimes = new ArrayList<Integer>();

    // Sponsor views upload: one entry per tracking row.
    public static List<Integer> sponsorTrackingIds = new ArrayList<Integer>();
    /**
     * Index-aligned with sponsorTrackingIds, like the game lists above. The values are held as
     * text rather than numbers.
     */
    public static List<String> sponsorAdIds = new ArrayList<String>();
    public static List<String> sponsorCompleteViews = new ArrayList<String>();
    public static List<String> sponsorSkipViews = new ArrayList<String>();
    public static List<String> sponsorWatchTimes = new ArrayList<String>();

    /**
     * Null until a caller assigns them.
     */
    public static ArrayList<SurveyItem> completedSurveys;
    public static ArrayList<ProgramItem> surveyPrograms;

    /**
     * Ends in a separator, so callers append the offer id directly, e.g. mediaDir + offerId.
     */
    public static final String mediaDir = "/data/data/com.valsanex/NotiAd/";
    public static final String notificationChannel = "valsanex";

    /**
     * Returns the path of base + ".png" or base + ".jpg" that exists, or null when neither does.
     */
    public static String findImage(String path) {
        // The order matters: when both files exist, the .png path is returned.
        String[] extensions = new String[] {".png", ".jpg"};
        for (int i = 0; i < extensions.length; i++) {
            if (new File(path + extensions[i]).exists())
                return path + extensions[i];
        }
        return null;
    }

    /**
     * Like findImage, but also finds base + ".mp4". Never null: when no file exists the base path
     * itself is returned, which deleteQuietly then reports as missing.
     */
    public static String findMedia(String path) {
        // Checked in this order, and the first existing file wins, so a .png shadows a .jpg or
        // .mp4 of the same base.
        String[] extensions = new String[] {".png", ".jpg", ".mp4"};
        for (int i = 0; i < extensions.length; i++) {
            if (new File(path + extensions[i]).exists())
                return path + extensions[i];
        }
        // This is the bare base path, with no extension.
        return path;
    }

    /**
     * Never throws. A missing file and a failed delete both pass without notice, because the
     * result of delete is not checked.
     */
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Deletes the file at path. Throws FileNotFoundException when path is null (nothing was found
     * to delete) or the file does not exist.
     */
    public static void deleteQuietly(String path) throws FileNotFoundException {
        if (path == null || !new File(path).exists())
            throw new FileNotFoundException("no file to delete: " + path);
        // The boolean result of delete is ignored, so a file that exists but cannot be removed
        // does not throw.
        new File(path).delete();
    }

    /**
     * Deletes fileName in the folder dir. Throws FileNotFoundException when the file does not
     * exist.
     */
    public static void deleteFileInDir(String dir, String fileName) throws FileNotFoundException {
        // File(dir, name) inserts the separator, so dir needs no trailing slash.
        File file = new File(dir, fileName);
        if (!file.exists())
            throw new FileNotFoundException(file.getPath());
        file.delete();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network. A network that is still
        // connecting counts as unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts a notification with the reward message (e.g. "Congratulations you Have earn 5");
     * a tap opens the home screen.
     */
    public static void showRewardNotification(Context mContext, String message) {
        Intent mIntent = new Intent(mContext, MainDrawer.class);
        // Drawer entry 0. OfferList uses 1 for the account entry.
        mIntent.putExtra("myposition", 0);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reward notification shares one
        // PendingIntent, and each new post replaces its extras.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, notificationChannel)
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker(message)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        // Ids range over 1000..9998, so earlier reward notices usually stay visible. Two rewards
        // can still draw the same id, and then the later one replaces the earlier.
        int m = new Random().nextInt(8999) + 1000;
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(m, builder.build());
    }
}
