/*
 * Turns incoming push messages into stored ads, offers, announcements and surveys, each with a
 * system notification. onMessageReceived parses the data payload and hands it to processPushData,
 * which copies every key into fields and branches on isOffer, notiType and adType. For media items
 * it downloads the file into a private folder and waits for it, and only if the file is then on
 * disk does it insert the database row, report receipt and post the notification; a PopupService
 * dialog may follow. Survey messages instead start a chain of four background fetches, the last of
 * which posts the notification. The static notification builders read static fields (customImage,
 * adId, notiRandomId, surveyId, surveyDb, preferences, appContext), so these must be set before
 * any show method runs.
 */
package com.valsanex.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valsanex.AppUtils;
import com.valsanex.MainDrawer;
import com.valsanex.R;
import com.valsanex.ResultActivity;
import com.valsanex.Show;
import com.valsanex.ShowOffer;
import com.valsanex.ShowVideo2;
import com.valsanex.SyncManager;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.SurveyDatabaseHelper;
import com.valsanex.survey.SelectParam;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notification builders and PendingIntent helpers are static and read shared static fields,
 * while the payload values live in instance fields that the inner AsyncTask classes read after
 * processPushData has returned.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Created again for each message in processPushData and used for the id lookups and the
     * inserts.
     */
    AdsDatabaseHelper adDb;
    /**
     * Filled from the payload keys on every message. The survey task chain reads several of them
     * after processPushData returns, so they hold whatever the most recent message set.
     */
    String adUrl, cost, message, title, description, notiType, adType;
    String notiTitle, notiDescription, isOffer, longitude;
    String latitude, offerName, offerDetail, offerTime, address, contact, orderUrl, endDate;
    String date;
    String dialogNoti, dialogMessage, cancelButton, dialogTitle, okayButton, separate, notificationId, userId;
    /**
     * Used only by UpdateReceiveTask; the survey fetch tasks post through AppUtils.syncManager
     * instead.
     */
    SyncManager httpClient = new SyncManager();
    /**
     * Random id between 1000 and 9998. It serves as the posted notification id, the PendingIntent
     * request code, the "NotiId" popup extra and a stored database column.
     */
    static int notiRandomId;

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Set in processPushData and read later by ProgramFetchTask to post the survey notification
     * and start the popup.
     */
    public static Context serviceContext;

    /**
     * customImage is the image URL that the ad, offer and video ad notifications download for
     * their big picture. adId is the row id used to name the downloaded files, which the
     * announcement notifications use to find the local image.
     */
    public static String customImage, adId;

    /**
     * Set only in the survey branch of processPushData; buildSurveyIntent and ProgramFetchTask
     * depend on it being set first.
     */
    public static SurveyDatabaseHelper surveyDb;
    /**
     * Assigned in processPushData and read statically by buildSurveyIntent.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;

    /**
     * Entry point for each incoming push. The notification payload is only logged; all work is
     * driven by the data payload.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                // The data map is re-parsed from its string form, and processPushData then expects
                // a top-level "data" object inside it. Any failure is logged and the message is
                // dropped.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                processPushData(json, this.getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }

    }

    /**
     * Loads every payload value into fields, then picks one branch by isOffer: "0" for
     * announcements and plain ads, "1" for offers, "2" for surveys. The three checks are separate
     * ifs, so any other value does nothing after parsing. Every media branch follows the same
     * order: allocate the next id, download, confirm the file exists, insert the row and a
     * tracking row, report receipt, post the notification, and optionally start the popup.
     */
    private void processPushData(JSONObject json, Context applicationContext) {
        Log.e(TAG, "push json: " + json.toString());
        // Must be set before the survey chain runs, because ProgramFetchTask reads this field.
        serviceContext = applicationContext;
        try {
            adDb = new AdsDatabaseHelper(getApplicationContext(), null, null, 1);

            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            // Each key is read with getString, which throws JSONException when the key is absent.
            // One missing key therefore aborts the whole message in the catch below, before any
            // download or notification.
            JSONObject data = json.getJSONObject("data");
            adUrl = data.getString("adUrl");
            cost = data.getString("cost");
            message = data.getString("message");
            title = data.getString("title");
            description = data.getString("disc");
            notiType = data.getString("notitype");
            adType = data.getString("adtype");
            orderUrl = data.getString("orderUrl");
            notiTitle = data.getString("notititle");
            notiDescription = data.getString("notidisc");
            isOffer = data.getString("isOffer");
            latitude = data.getString("latitude");
            longitude = data.getString("longitude");
            offerName = data.getString("offerName");
            offerDetail = data.getString("offerDetail");
            offerTime = data.getString("offerTime");
            address = data.getString("address");
            contact = data.getString("contact");
            // The payload key spelling is kept as the sender uses it; renaming it here would make
            // the lookup throw.
            customImage = data.getString("CostumImage");
            dialogNoti = data.getString("dialogNoti");
            notificationId = data.getString("MyNotiId");
            separate = data.getString("separate");
            cancelButton = data.getString("cancel");
            okayButton = data.getString("okay");
            dialogMessage = data.getString("dialogmsg");
            dialogTitle = data.getString("dtitle");
            endDate = data.getString("edate");
            // Today's date as day-month-year with dashes, stored with announcements.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            date = df.format(c.getTime());
            Random rand = new Random();
            // nextInt(8999) gives 0 to 8998, so adding 1000 yields 1000 to 9998; a draw of 0 gives
            // 1000, and a draw of 8998 gives 9998.
            notiRandomId = rand.nextInt(8999) + 1000;
            // Falls back to "0" when no uid has been stored in preferences.
            userId = String.valueOf(preferences.getInt("uid", 0));


            if (isOffer.equals("0")) {
                if (notiType.equals("announcement")) {
                    // Announcements have their own id sequence: if the highest stored announcement
                    // id is 7, this one is "8" and its files become "8.<ext>".
                    int maxOfferId = adDb.getMaxAnnouncementId() + 1;
                    String aid = String.valueOf(maxOfferId);
                    adId = aid;
                    if (adType.equals("video")) {
                        // Only URLs containing "www" or "http" are downloaded; any other value
                        // skips straight to the dialog in the else branch.
                        if (adUrl.contains("www") || adUrl.contains("http")) {
                            String videoExtension = fileExtension(adUrl);
                            // The video goes to the AnnVideo folder and the thumbnail from
                            // customImage to Announcement, both named after the same id.
                            // downloadFile blocks until each copy ends, so the existence checks
                            // below see the final result.
                            downloadFile(adUrl, aid + "." + videoExtension, "AnnVideo");

                            String imageExtension = fileExtension(customImage);
                            downloadFile(customImage, aid + "." + imageExtension, "Announcement");

                            // These paths must match the folders that downloadFile writes into, or
                            // the existence checks will never succeed.
                            File videofolderName = new File("/data/data/com.valsanex/" + "AnnVideo" + "/");
                            File imagefolderName = new File("/data/data/com.valsanex/" + "Announcement" + "/");

                            String imageName = aid + "." + imageExtension;
                            String videoName = aid + "." + videoExtension;

                            String stringPathImage = imagefolderName + "/" + imageName;
                            String stringPathVideo = videofolderName + "/" + videoName;

                            File stringConfirmImage = new File(stringPathImage);
                            File stringConfirmVideo = new File(stringPathVideo);

                            // The announcement is recorded only when both the image and the video
                            // arrived; otherwise both paths are deleted so that a half-downloaded
                            // pair does not remain.
                            if (stringConfirmImage.exists()) {
                                if (stringConfirmVideo.exists()) {
                                    // The stored row and its tracking entry come before the
                                    // receipt report and the notification, so the notification
                                    // never points at an unsaved announcement.
                                    adDb.insertAnnouncement(aid, title, date, description, adType, String.valueOf(notiRandomId));
                                    adDb.insertNotiTrack(notificationId, aid);

                                    // Parameter order is uid, notification id, type, matching the
                                    // keys sendUpdate puts into its JSON body.
                                    new UpdateReceiveTask().execute(new String[]{userId, notificationId, "Ad"});

                                    showVideoAnnouncementNotification(applicationContext, notiTitle, adUrl, message, notiDescription);

                                } else {
                                    AppUtils.deleteFile(stringPathVideo);
                                    AppUtils.deleteFile(stringPathImage);
                                }
                            } else {
                                AppUtils.deleteFile(stringPathImage);
                                AppUtils.deleteFile(stringPathVideo);
                            }
                            // In this branch the dialog is started whether or not the downloads
                            // succeeded.
                            if (dialogNoti.equals("1")) {
                                Intent intent = new Intent(applicationContext, PopupService.class);

                                intent.putExtra("Description", dialogMessage);
                                intent.putExtra("buttonL", cancelButton);
                                intent.putExtra("buttonR", okayButton);
                                intent.putExtra("dialogNoti", dialogNoti);
                                intent.putExtra("dtitle", dialogTitle);
                                intent.putExtra("intent", "MainDrawer");
                                intent.putExtra("NotiId", String.valueOf(notiRandomId));
                                applicationContext.startService(intent);
                            }
                        }
                        else {
                            // No remote file to fetch: only the dialog is shown
                            Intent intent = new Intent(applicationContext, PopupService.class);
                            intent.putExtra("Description", dialogMessage);
                            intent.putExtra("buttonL", cancelButton);
                            intent.putExtra("buttonR", okayButton);
                            intent.putExtra("dialogNoti", dialogNoti);
                            intent.putExtra("dtitle", dialogTitle);
                            intent.putExtra("intent", "MainDrawer");
                            intent.putExtra("NotiId", String.valueOf(notiRandomId));
                            applicationContext.startService(intent);
                        }
                    }
                    else {
                        // A non-video announcement uses adUrl itself as the image. It is saved
                        // under Announcement/<id>.<ext>, which is where
                        // showAnnouncementNotification later looks for it through adId.
                        String extension = fileExtension(adUrl);
                        downloadFile(adUrl, aid + "." + extension, "Announcement");
                        File MyServiceFolderImage = new File("/data/data/com.valsanex/" + "Announcement" + "/");

                        String imageName = aid + "." + extension;
                        String stringPathImage = MyServiceFolderImage + "/" + imageName;
                        File stringConfirmImage = new File(stringPathImage);
                        if (stringConfirmImage.exists()) {
                            adDb.insertAnnouncement(aid, title, date, description, adType, String.valueOf(notiRandomId));
                            adDb.insertNotiTrack(notificationId, aid);
                            new UpdateReceiveTask().execute(new String[]{userId, notificationId, "Ad"});
                            showAnnouncementNotification(applicationContext, notiTitle, adUrl, message, notiDescription);
                        } else {
                            AppUtils.deleteFile(stringPathImage);
                        }
                        // As in the video branch, the popup here does not depend on the download
                        // outcome.
                        if (dialogNoti.equals("1")) {

                            Intent intent = new Intent(applicationContext, PopupService.class);
                            intent.putExtra("Description", dialogMessage);
                            intent.putExtra("buttonL", cancelButton);
                            intent.putExtra("buttonR", okayButton);
                            intent.putExtra("dialogNoti", dialogNoti);
                            intent.putExtra("dtitle", dialogTitle);
                            intent.putExtra("intent", "MainDrawer");
                            intent.putExtra("NotiId", String.valueOf(notiRandomId));
                            applicationContext.startService(intent);
                        }
                    }
                }
                else {
                    // Plain ads share the notification id sequence with offers: if the highest
                    // stored id is 12, this ad gets "13".
                    int maxId = adDb.getMaxNotificationId() + 1;

                    String id = String.valueOf(maxId);
                    adId = id;

                    String extension = fileExtension(adUrl);

                    if (adType.equals("video")) {
                        // Video ads are stored in NotiAd like image ads. The notification picture
                        // still comes from customImage over the network, not from this file.
                        downloadFile(adUrl, id + "." + extension, "NotiAd");
                        File myServiceFolderImage = new File("/data/data/com.valsanex/" + "NotiAd" + "/");

                        String imageName = id + "." + extension;

                        String stringPathImage = myServiceFolderImage + "/" + imageName;


                        File stringConfirmImage = new File(stringPathImage);

                        if (stringConfirmImage.exists()) {
                            // The offer columns stay empty for ads. Integer.parseInt throws
                            // NumberFormatException if MyNotiId is not numeric; the outer catch
                            // only logs it, so the tracking, report and notification steps are
                            // skipped.
                            adDb.insertNotification(id, message, title, description, adType, "", "", "", "", "",
                                    "", "", "", orderUrl, String.valueOf(notiRandomId), cost, endDate, Integer.parseInt(notificationId));
                            adDb.insertNotiTrack(notificationId, id);
                            new UpdateReceiveTask().execute(new String[]{userId, notificationId, "Ad"});
                            showVideoAdNotification(applicationContext, notiTitle, adUrl, message, notiDescription);
                        } else {
                            AppUtils.deleteFile(stringPathImage);
                        }
                        // The video ad popup is not gated on the file, unlike the image ad branch
                        // below.
                        if (dialogNoti.equals("1")) {

                            Intent intent = new Intent(applicationContext, PopupService.class);
                            intent.putExtra("Description", dialogMessage);
                            intent.putExtra("buttonL", cancelButton);
                            intent.putExtra("buttonR", okayButton);
                            intent.putExtra("dialogNoti", dialogNoti);
                            intent.putExtra("dtitle", dialogTitle);
                            // The "intent" extra tells PopupService which screen the dialog leads
                            // to; here it is "ShowVideo2".
                            intent.putExtra("intent", "ShowVideo2");
                            intent.putExtra("NotiId", String.valueOf(notiRandomId));
                            applicationContext.startService(intent);
                        }
                    } else {
                        downloadFile(adUrl, id + "." + extension, "NotiAd");

                        File myServiceFolderImage = new File
                                ("/data/data/com.valsanex/" + "NotiAd" + "/");

                        String imageName = id + "." + extension;

                        String stringPathImage = myServiceFolderImage + "/" + imageName;


                        File stringConfirmImage = new File(stringPathImage);

                        if (stringConfirmImage.exists()) {
                            // Image ads store "0" in the offer flag column, where video ads store
                            // an empty string.
                            adDb.insertNotification(id, message, title, description, adType, "0", "", "", "",
                                    "", "", "", "", orderUrl, String.valueOf(notiRandomId),
                                    cost, endDate, Integer.parseInt(notificationId));
                            adDb.insertNotiTrack(notificationId, id);
                            new UpdateReceiveTask().execute(new String[]{userId, notificationId, "Ad"});
                            showAdNotification(applicationContext, notiTitle, adUrl, message, notiDescription);
                        } else {
                            AppUtils.deleteFile(stringPathImage);
                        }
                        // Here the dialog appears only when the downloaded image is present.
                        if (dialogNoti.equals("1") && stringConfirmImage.exists()) {

                            Intent intent = new Intent(applicationContext, PopupService.class);
                            intent.putExtra("Description", dialogMessage);
                            intent.putExtra("buttonL", cancelButton);
                            intent.putExtra("buttonR", okayButton);
                            intent.putExtra("dialogNoti", dialogNoti);
                            intent.putExtra("dtitle", dialogTitle);
                            intent.putExtra("intent", "show");
                            intent.putExtra("NotiId", String.valueOf(notiRandomId));
                            applicationContext.startService(intent);
                        }
                    }
                }
            }
            // Offers take ids from the same sequence as ads and download before branching on
            // separate, so both sub-branches check the same file.
            if (isOffer.equals("1")) {
                int maxId = adDb.getMaxNotificationId() + 1;

                String id = String.valueOf(maxId);
                adId = id;
                String extension = fileExtension(adUrl);
                downloadFile(adUrl, id + "." + extension, "NotiAd");
                // separate "0" leads to ResultActivity through showOffersNotification; any other
                // value leads to ShowOffer through showOfferNotification.
                if (separate.equals("0")) {

                    File myServiceFolderImage = new File
                            ("/data/data/com.valsanex/" + "NotiAd" + "/");

                    String imageName = id + "." + extension;

                    String stringPathImage = myServiceFolderImage + "/" + imageName;


                    File stringConfirmImage = new File(stringPathImage);

                    if (stringConfirmImage.exists()) {
                        // Offers store the full set of offer columns (name, time, detail,
                        // coordinates, address, contact) along with the common ad fields.
                        adDb.insertNotification(id, message, title, description, adType, isOffer,
                                offerName, offerTime, offerDetail, latitude, longitude, address, contact,
                                orderUrl, String.valueOf(notiRandomId), cost, endDate, Integer.parseInt(notificationId));
                        adDb.insertNotiTrack(notificationId, id);
                        new UpdateReceiveTask().execute(new String[]{userId, notificationId, "Ad"});
                        showOffersNotification(applicationContext, notiTitle, adUrl, message, notiDescription);
                    } else {
                        AppUtils.deleteFile(stringPathImage);
                    }
                    // This popup is started regardless of whether the offer file arrived.
                    if (dialogNoti.equals("1")) {

                        Intent intent = new Intent(applicationContext, PopupService.class);
                        intent.putExtra("Description", dialogMessage);
                        intent.putExtra("buttonL", cancelButton);
                        intent.putExtra("buttonR", okayButton);
                        intent.putExtra("dialogNoti", dialogNoti);
                        intent.putExtra("dtitle", dialogTitle);
                        intent.putExtra("intent", "ResultActivity");
                        intent.putExtra("NotiId", String.valueOf(notiRandomId));
                        applicationContext.startService(intent);
                    }
                } else {
                    File myServiceFolderImage = new File
                            ("/data/data/com.valsanex/" + "NotiAd" + "/");

                    String imageName = id + "." + extension;

                    String stringPathImage = myServiceFolderImage + "/" + imageName;


                    File stringConfirmImage = new File(stringPathImage);

                    // In this sub-branch, a missing file simply means nothing is recorded or
                    // posted.
                    if (stringConfirmImage.exists()) {
                        adDb.insertNotification(id, message, title, description, adType, isOffer,
                                offerName, offerTime, offerDetail, latitude, longitude, address, contact,
                                orderUrl, String.valueOf(notiRandomId), cost, endDate, Integer.parseInt(notificationId));
                        adDb.insertNotiTrack(notificationId, id);
                        new UpdateReceiveTask().execute(new String[]{userId, notificationId, "Ad"});
                        showOfferNotification(applicationContext, notiTitle, adUrl, message, notiDescription);
                    }
                    // Gated on the file, so no dialog appears for an offer that was not stored.
                    if (dialogNoti.equals("1") && stringConfirmImage.exists()) {

                        Intent intent = new Intent(applicationContext, PopupService.class);
                        intent.putExtra("Description", dialogMessage);
                        intent.putExtra("buttonL", cancelButton);
                        intent.putExtra("buttonR", okayButton);
                        intent.putExtra("dialogNoti", dialogNoti);
                        intent.putExtra("dtitle", dialogTitle);
                        intent.putExtra("intent", "showoffer");
                        intent.putExtra("NotiId", String.valueOf(notiRandomId));
                        applicationContext.startService(intent);
                    }
                }
            }
            if (isOffer.equals("2")) {
                // The survey branch repurposes payload fields: offerTime "1" enables it, address
                // carries the survey id and offerDetail a numeric id that is later reported as the
                // receipt id.
                if (offerTime.equals("1")) {
                    surveyDb = new SurveyDatabaseHelper(applicationContext, null, null, 1);
                    surveyId = address;
                    // parseInt throws NumberFormatException on a non-numeric offerDetail; the
                    // outer catch logs it and the fetch chain never starts.
                    AppUtils.surveyNotiId = Integer.parseInt(offerDetail);
                    // Starts the chain survey, then category, then channel, then program. Each
                    // step starts the next only when its post returned status 1.
                    new SurveyFetchTask().execute(new String[]{surveyId});
                }
            }

        } catch (JSONException e) {

            Log.e(TAG, "Json Exception: " + e.getMessage());

        } catch (Exception e) {

            Log.e(TAG, "Exception: " + e.getMessage());
        }

    }

    /**
     * Takes everything after the last dot. For "host.example/v/clip.mp4" the regex splits only at
     * the dot before "mp4" and returns "mp4". For "host.example/path/file" it returns
     * "example/path/file", which contains a slash and is rejected. A URL with no dot gives a
     * one-element array, so indexing [1] throws ArrayIndexOutOfBoundsException. A query such as
     * "clip.mp4?x=1" yields "mp4?x=1", which passes.
     */
    private static String fileExtension(String fileUrl) throws IOException {
        String extension = fileUrl.split("\\.(?=[^\\.]+$)")[1];
        if (extension.contains("/") || extension.contains("\\")) {
            throw new IOException("Invalid file extension in " + fileUrl);
        }
        return extension;
    }

    /**
     * Set at the start of each show method and read by the PendingIntent helpers, which have no
     * context parameter.
     */
    private static Context appContext;

    /**
     * Posts the image ad notification, whose tap and action open Show. The big picture is fetched
     * synchronously from customImage on the calling thread. If the URL is malformed, url stays
     * null and openConnection throws NullPointerException, which this catch does not handle; it
     * reaches processPushData's outer catch.
     */
    private static void showAdNotification(Context applicationContext, String title, String adUrl, String message, String notiDescription) {
        Bitmap bitmap = null;
        Bundle extras = new Bundle();

        setAppContext(applicationContext);

        long time = System.currentTimeMillis();
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();

        // Expanded view shows message as the title and notiDescription as the summary; the
        // collapsed text is the title parameter.
        s.setBigContentTitle(message);
        s.setSummaryText(notiDescription);

        URL url = null;
        try {
            url = new URL(customImage);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            URLConnection co = url.openConnection();
            bitmap = BitmapFactory.decodeStream(co.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // bitmap stays null if the fetch or the decode failed, in which case the style has no
        // picture.
        s.bigPicture(bitmap);
        Bitmap myLogo = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.large_notification_icon);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

        String channelId = AppUtils.notificationChannel;
        String channelName = applicationContext.getString(R.string.app_name);

        // The content title is the app name. The action and the tap share one PendingIntent
        // because both use the same request code. The builder's own build result is discarded; the
        // notification that is posted comes from s.build(), which builds through the builder the
        // style was attached to by setStyle.
        new NotificationCompat.Builder(applicationContext)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setSound(sound)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLargeIcon(myLogo)
                .setContentTitle(channelName)
                .addAction(R.drawable.shared, "View Ad", buildShowIntent(extras, notiRandomId))
                .setContentText(title)
                .setContentIntent(buildShowIntent(extras, notiRandomId))
                .setStyle(s)
                .build();
        // Posting under notiRandomId means a later notification that draws the same id replaces
        // this one.
        notificationManager.notify(notiRandomId, s.build());
    }

    /**
     * Request code notiRandomId keeps PendingIntents for different notifications apart;
     * FLAG_UPDATE_CURRENT refreshes the extras when the same code and intent are reused. The
     * extras bundle is always empty here, so only NotiRandomId is passed on.
     */
    private static PendingIntent buildShowIntent(Bundle extras, int notiRandomId) {
        Intent intent = new Intent(getAppContext(), Show.class);

        intent.putExtras(extras);
        intent.putExtra("NotiRandomId", notiRandomId);

        return PendingIntent.getActivity(getAppContext(), notiRandomId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context applicationContext) {
        appContext = applicationContext;
    }

    /**
     * Same flow as showAdNotification, but the notification leads to ShowOffer; used for offers
     * whose separate value is not "0".
     */
    private static void showOfferNotification(Context applicationContext, String title, String adUrl, String message, String notiDescription) {
        Bitmap bitmap = null;
        Bundle extras = new Bundle();

        setAppContext(applicationContext);

        long time = System.currentTimeMillis();
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();

        s.setBigContentTitle(message);
        s.setSummaryText(notiDescription);

        URL url = null;
        try {
            url = new URL(customImage);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            URLConnection co = url.openConnection();
            bitmap = BitmapFactory.decodeStream(co.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        s.bigPicture(bitmap);
        Bitmap myLogo = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.large_notification_icon);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

        String channelId = AppUtils.notificationChannel;
        String channelName = applicationContext.getString(R.string.app_name);

        new NotificationCompat.Builder(applicationContext)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setSound(sound)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLargeIcon(myLogo)
                .setContentTitle(channelName)
                .addAction(R.drawable.shared, "View Offers", buildShowOfferIntent(extras, notiRandomId))
                .setContentText(title)
                .setContentIntent(buildShowOfferIntent(extras, notiRandomId))
                .setStyle(s)
                .build();
        notificationManager.notify(notiRandomId, s.build());
    }

    /**
     * Builds the PendingIntent to ShowOffer, keyed by the notification id in the same way as
     * buildShowIntent.
     */
    private static PendingIntent buildShowOfferIntent(Bundle extras, int notiRandomId) {
        Intent intent = new Intent(getAppContext(), ShowOffer.class);

        intent.putExtras(extras);
        intent.putExtra("NotiRandomId", notiRandomId);

        return PendingIntent.getActivity(getAppContext(), notiRandomId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Offer notification for separate "0", leading to ResultActivity; otherwise identical to
     * showOfferNotification.
     */
    private static void showOffersNotification(Context applicationContext, String title, String adUrl, String message, String notiDescription) {
        Bitmap bitmap = null;

        Bundle extras = new Bundle();

        setAppContext(applicationContext);

        long time = System.currentTimeMillis();

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        s.setBigContentTitle(message);
        s.setSummaryText(notiDescription);

        URL url = null;
        try {
            url = new URL(customImage);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            URLConnection co = url.openConnection();
            bitmap = BitmapFactory.decodeStream(co.getInputStream());

        } catch (IOException e) {
            e.printStackTrace();
        }
        s.bigPicture(bitmap);
        Bitmap myLogo = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.large_notification_icon);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

        String channelId = AppUtils.notificationChannel;
        String channelName = applicationContext.getString(R.string.app_name);

        new NotificationCompat.Builder(applicationContext)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setSound(sound)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLargeIcon(myLogo)
                .setContentTitle(channelName)
                .addAction(R.drawable.shared, "View Offer", buildResultIntent(extras, notiRandomId))
                .setContentText(title)
                .setContentIntent(buildResultIntent(extras, notiRandomId))
                .setStyle(s)
                .build();
        notificationManager.notify(notiRandomId, s.build());
    }

    /**
     * PendingIntent to ResultActivity carrying only NotiRandomId.
     */
    private static PendingIntent buildResultIntent(Bundle extras, int notiRandomId) {
        Intent intent = new Intent(getAppContext(), ResultActivity.class);

        intent.putExtras(extras);
        intent.putExtra("NotiRandomId", notiRandomId);

        return PendingIntent.getActivity(getAppContext(), notiRandomId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Video ad notification that leads to ShowVideo2. The picture is still the customImage image
     * fetched over the network, not a frame of the video.
     */
    private static void showVideoAdNotification(Context applicationContext, String title, String adUrl, String message, String notiDescription) {
        Bitmap bitmap = null;
        Bundle extras = new Bundle();

        setAppContext(applicationContext);

        long time = System.currentTimeMillis();

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        s.setBigContentTitle(message);
        s.setSummaryText(notiDescription);

        URL url = null;
        try {
            url = new URL(customImage);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            URLConnection co = url.openConnection();
            bitmap = BitmapFactory.decodeStream(co.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        s.bigPicture(bitmap);
        Bitmap myLogo = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.large_notification_icon);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

        String channelId = AppUtils.notificationChannel;
        String channelName = applicationContext.getString(R.string.app_name);

        new NotificationCompat.Builder(applicationContext)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setSound(sound)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLargeIcon(myLogo)
                .setContentTitle(channelName)
                .addAction(R.drawable.shared, "Watch Video Ad", buildShowVideoIntent(extras, notiRandomId))
                .setContentText(title)
                .setContentIntent(buildShowVideoIntent(extras, notiRandomId))
                .setStyle(s)
                .build();
        notificationManager.notify(notiRandomId, s.build());
    }

    /**
     * PendingIntent to ShowVideo2, keyed by the notification id.
     */
    private static PendingIntent buildShowVideoIntent(Bundle extras, int notiRandomId) {
        Intent intent = new Intent(getAppContext(), ShowVideo2.class);

        intent.putExtras(extras);
        intent.putExtra("NotiRandomId", notiRandomId);

        return PendingIntent.getActivity(getAppContext(), notiRandomId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Set in the survey branch from the payload's address field and read by the fetch tasks,
     * buildSurveyIntent and the survey popup.
     */
    static String surveyId;

    /**
     * Runs from ProgramFetchTask.requestProgram, so it is on a background thread where the
     * blocking image fetch is allowed. It overwrites the shared customImage with adUrl before
     * fetching, and it is the only notification set to high priority.
     */
    private static void showSurveyNotification(final Context applicationContext, String title, String adUrl, String message, String notiDescription) {
        Bitmap bitmap = null;
        Bundle extras = new Bundle();

        setAppContext(applicationContext);

        long time = System.currentTimeMillis();

        customImage = adUrl;
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        s.setBigContentTitle(message);
        s.setSummaryText(notiDescription);

        URL url = null;
        try {
            url = new URL(customImage);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            URLConnection co = url.openConnection();
            bitmap = BitmapFactory.decodeStream(co.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        s.bigPicture(bitmap);
        Bitmap myLogo = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.large_notification_icon);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

        final String channelId = AppUtils.notificationChannel;
        String channelName = applicationContext.getString(R.string.app_name);

        new NotificationCompat.Builder(applicationContext)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(sound)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLargeIcon(myLogo)
                .setContentTitle(channelName)
                .addAction(R.drawable.shared, "Visit Survey", buildSurveyIntent(extras, notiRandomId))
                .setContentText(title)
                .setContentIntent(buildSurveyIntent(extras, notiRandomId))
                .setStyle(s)
                .build();
        notificationManager.notify(notiRandomId, s.build());
    }

    /**
     * Needs surveyDb and preferences, both set by processPushData, and must run after the fetch
     * chain has loaded the categories it counts. It also saves the survey id as "sid" in
     * preferences, then passes the stored "squestion" and the category count as a string.
     */
    private static PendingIntent buildSurveyIntent(Bundle extras, int notiRandomId) {
        Intent intent = new Intent(getAppContext(), SelectParam.class);
        String noOfCategories = String.valueOf(surveyDb.countCategories(surveyId));
        preferences.edit().putString("sid", surveyId).apply();
        intent.putExtras(extras);
        intent.putExtra("sid", surveyId);
        intent.putExtra("squestion", preferences.getString("squestion", ""));
        intent.putExtra("noOfCategories", noOfCategories);

        return PendingIntent.getActivity(getAppContext(), notiRandomId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Video announcement notification leading to MainDrawer. Its picture is the thumbnail already
     * downloaded to Announcement/<adId>, which is why it is called only after that file has been
     * confirmed.
     */
    private static void showVideoAnnouncementNotification(Context applicationContext, String title, String adUrl, String message, String notiDescription) {
        Bundle extras = new Bundle();

        setAppContext(applicationContext);

        long time = System.currentTimeMillis();

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        s.setBigContentTitle(message);
        s.setSummaryText(notiDescription);
        FileInputStream fis = null;
        try {

            // findImage receives the folder plus id without an extension, since the extension came
            // from the thumbnail URL and is not kept here.
            String cLocation = AppUtils.findImage("/data/data/com.valsanex/" + "Announcement" + "/" + adId);
            fis = new FileInputStream(cLocation);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bm;
        BufferedInputStream bis;
        bis = new BufferedInputStream(fis);
        bm = BitmapFactory.decodeStream(bis);
        s.bigPicture(bm);

        Bitmap myLogo = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.large_notification_icon);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

        String channelId = AppUtils.notificationChannel;
        String channelName = applicationContext.getString(R.string.app_name);

        new NotificationCompat.Builder(applicationContext)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setSound(sound)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLargeIcon(myLogo)
                .setContentTitle(channelName)
                .addAction(R.drawable.shared, "Watch Video Announcement", buildMainDrawerIntent(extras, notiRandomId))
                .setContentText(title)
                .setContentIntent(buildMainDrawerIntent(extras, notiRandomId))
                .setStyle(s)
                .build();
        notificationManager.notify(notiRandomId, s.build());
    }

    /**
     * Opens MainDrawer with "myposition" set to 4 and the notification id; the caller's extras
     * bundle is empty.
     */
    private static PendingIntent buildMainDrawerIntent(Bundle extras, int notiRandomId) {
        Intent intent = new Intent(getAppContext(), MainDrawer.class);
        intent.putExtras(extras);
        intent.putExtra("myposition", 4);
        intent.putExtra("NotiRandomId", notiRandomId);

        return PendingIntent.getActivity(getAppContext(), notiRandomId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Image announcement notification; it reads the same local Announcement/<adId> image that the
     * non-video announcement branch downloaded and checked.
     */
    private static void showAnnouncementNotification(Context applicationContext, String title, String adUrl, String message, String notiDescription) {
        Bundle extras = new Bundle();

        setAppContext(applicationContext);

        long time = System.currentTimeMillis();

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        s.setBigContentTitle(message);
        s.setSummaryText(notiDescription);
        FileInputStream fis = null;

        try {
            // This concatenation yields the same folder path as the one built in
            // showVideoAnnouncementNotification.
            String cLocation = AppUtils.findImage("/data/data/com.valsanex" + "/Announcement/" + adId);
            fis = new FileInputStream(cLocation);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap bm;
        BufferedInputStream bis;
        bis = new BufferedInputStream(fis);
        bm = BitmapFactory.decodeStream(bis);

        s.bigPicture(bm);
        Bitmap myLogo = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.large_notification_icon);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

        String channelId = AppUtils.notificationChannel;
        String channelName = applicationContext.getString(R.string.app_name);

        new NotificationCompat.Builder(applicationContext)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setSound(sound)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLargeIcon(myLogo)
                .setContentTitle(channelName)
                .addAction(R.drawable.shared, "View Announcement", buildMainDrawerIntent(extras, notiRandomId))
                .setContentText(title)
                .setContentIntent(buildMainDrawerIntent(extras, notiRandomId)).setStyle(s)
                .build();
        notificationManager.notify(notiRandomId, s.build());
    }

    /**
     * Last link of the survey chain. The background step posts for the program data and, on status
     * 1, posts the survey notification directly from that thread. The main-thread step then also
     * requires the four AppUtils loaded flags before it marks the survey active, reports receipt
     * as "MediaSurvey" and starts the popup.
     */
    class ProgramFetchTask extends AsyncTask {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask ensures the first
         * finishes before the second runs.
         */
        Integer status;

        @Override
        protected Object doInBackground(Object[] params1) {
            // execute receives a String[] as its varargs array, so the runtime type is String[]
            // and this cast succeeds.
            return requestProgram((String[]) params1);

        }

        @Override
        protected void onPostExecute(Object result) {
            handleProgram((String) result);
        }

        protected String requestProgram(String... params) {
            JSONObject json = new JSONObject();
            try {
                json.put("surveyId", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            status = AppUtils.syncManager.postJson("http://service.example/app/" + "getprogram.php", "POST", json);
            // The notification is posted here, before the loaded flags are checked in
            // handleProgram.
            if (status == 1) {
                showSurveyNotification(serviceContext, notiTitle, adUrl, message, notiDescription);
            }
            return null;
        }

        protected void handleProgram(String result) {
            if (status == 1 && AppUtils.surveyLoaded && AppUtils.categoryLoaded && AppUtils.channelLoaded
                    && AppUtils.programLoaded) {
                surveyDb.markSurveyActive(surveyId);
                // The receipt id here is offerDetail, the same value placed in
                // AppUtils.surveyNotiId, not MyNotiId.
                new UpdateReceiveTask().execute(new String[]{userId, offerDetail, "MediaSurvey"});
                if (dialogNoti.equals("1")) {

                    Intent intent = new Intent(serviceContext, PopupService.class);
                    intent.putExtra("Description", dialogMessage);
                    intent.putExtra("buttonL", cancelButton);
                    intent.putExtra("buttonR", okayButton);
                    intent.putExtra("dialogNoti", dialogNoti);
                    intent.putExtra("dtitle", dialogTitle);
                    intent.putExtra("intent", "SelectParam");
                    intent.putExtra("NotiId", String.valueOf(notiRandomId));
                    // BId carries the survey id to the popup so that SelectParam can be opened for
                    // this survey.
                    intent.putExtra("BId", surveyId);
                    serviceContext.startService(intent);
                }
            }

        }
    }

    /**
     * Third link: posts for the channel data and, on status 1, starts ProgramFetchTask with the
     * shared surveyId field rather than its own parameter.
     */
    class ChannelFetchTask extends AsyncTask {
        Integer status;

        @Override
        protected Object doInBackground(Object[] params1) {
            return requestChannel((String[]) params1);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleChannel((String) result);
        }

        protected String requestChannel(String... params) {
            JSONObject json = new JSONObject();
            try {
                json.put("surveyId", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            status = AppUtils.syncManager.postJson("http://service.example/app/" + "getchannel.php", "POST", json);
            return null;
        }

        /**
         * Any status other than 1 ends the chain silently.
         */
        protected void handleChannel(String result) {
            if (status == 1) {
                new ProgramFetchTask().execute(new String[]{surveyId});
            }
        }
    }

    /**
     * Second link: posts for the category data and, on status 1, continues with ChannelFetchTask.
     */
    class CategoryFetchTask extends AsyncTask {
        Integer status;

        @Override
        protected Object doInBackground(Object[] params1) {
            return requestCategory((String[]) params1);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleCategory((String) result);
        }

        protected String requestCategory(String... params) {
            JSONObject json = new JSONObject();
            try {
                json.put("surveyId", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            status = AppUtils.syncManager.postJson("http://service.example/app/" + "getcategory.php", "POST", json);
            return null;
        }

        /**
         * Runs on the main thread, so starting the next task from here is allowed.
         */
        protected void handleCategory(String result) {
            if (status == 1) {
                new ChannelFetchTask().execute(new String[]{surveyId});
            }
        }
    }

    /**
     * First link, started from processPushData: posts the survey id for the survey data and, on
     * status 1, continues with CategoryFetchTask.
     */
    class SurveyFetchTask extends AsyncTask {
        Integer status;

        @Override
        protected Object doInBackground(Object[] params1) {

            return requestSurvey((String[]) params1);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSurvey((String) result);
        }

        protected String requestSurvey(String... params) {
            JSONObject json = new JSONObject();
            try {
                json.put("surveyId", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            status = AppUtils.syncManager.postJson("http://service.example/app/" + "getsurvey.php", "POST", json);
            return null;
        }

        /**
         * Status 1 is the only value that continues the chain.
         */
        protected void handleSurvey(String result) {
            if (status == 1) {
                new CategoryFetchTask().execute(new String[]{surveyId});
            }
        }
    }

    /**
     * Reports that a notification was received. It has no onPostExecute, so the server's status
     * does not change anything in the app.
     */
    class UpdateReceiveTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return sendUpdate((String[]) params);
        }

        /**
         * Builds the body from exactly three parameters in the order uid, notiId,
         * notificationtype; fewer would throw ArrayIndexOutOfBoundsException outside the try.
         */
        protected String sendUpdate(String... params) {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", params[0]);
                json.put("notiId", params[1]);
                json.put("notificationtype", params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Integer status = httpClient.postJson("http://service.example/app/" + "updateRecieve.php", "POST", json);
            if (status == 0) {
            } else if (status == 1) {
            } else if (status == 2) {
            }
            return null;
        }

    }

    /**
     * Copies the file at fileURL into /data/data/com.valsanex/<folderName>/<fileName>. The copy
     * runs on a new thread, but the caller joins it, so this call blocks until the copy ends; the
     * existence checks in processPushData rely on that. Failures are only logged, and the partial
     * file is removed, so a missing file is how callers learn about a failure.
     */
    protected void downloadFile(final String fileURL, final String fileName, String folderName) {
        File folder = new File("/data/data/com.valsanex/" + folderName + "/");
        // mkdirs also creates missing parent folders; its result is not checked, and a folder that
        // still does not exist makes the file open below fail.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        final File dir = folder;

        Thread thread = new Thread() {
            public void run() {
                String pathFile = null;
                try {
                    File target = new File(dir, fileName);
                    // Compares canonical paths so that names like "../x.jpg" or names containing
                    // folders that resolve outside dir are rejected before any network access. The
                    // trailing separator also stops a sibling folder whose name starts with the
                    // same text from passing.
                    if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IOException("File name outside download folder: " + fileName);
                    }
                    URL url = new URL(fileURL);

                    Log.i("FILE_NAME", "File name is " + fileName);
                    Log.i("FILE_URLLINK", "File URL is " + url);


                    URLConnection connection = url.openConnection();
                    connection.connect();

                    Log.d("DOWNLOAD_IMAGE", "Length of file: " + connection.getContentLength());
                    // Reads from a second stream opened through openStream; the first connection
                    // serves only to log the reported length, which is -1 when the server sends
                    // none.
                    InputStream input = new BufferedInputStream(url.openStream());
                    pathFile = dir + "/" + fileName;
                    OutputStream output = new FileOutputStream(pathFile);

                    // Copies in 1024-byte chunks, writing only the count bytes each read returned;
                    // total is accumulated but not otherwise used.
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;

                        // writing data to file
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // pathFile is assigned only once the input stream has opened, so a failure
                    // before that has no file to delete.
                    if (pathFile != null) new File(pathFile).delete();
                }
            }
        };
        thread.start();
        try {
            // Waiting here makes the download synchronous for the caller. The interrupt in finally
            // reaches a thread that has normally finished already.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finally {
            thread.interrupt();
        }
    }
}
