/*
 * Robolectric tests of the background sync round. An alarm broadcast reaches MyReciever, which
 * starts BgService. The service uploads stored game stats, survey ratings, notification engagement
 * and sponsor views to the test backend. It also fetches and cleans up ads and their media,
 * removes ended notifications, resets the day's earnings and books the next alarm. Each test seeds
 * databases, preferences and files through the app's own helpers and runs the service. It then
 * polls with waitFor until the asynchronous work settles, and only then checks backend records,
 * rows, files and alarms. AppUtils.statsUploading returning to 0 serves as the sign that uploads
 * have finished.
 */
package com.valsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.valsanex.database.AdTrackingDatabase;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.SurveyDatabaseHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.model.AdDetails;
import com.valsanex.model.CategoryItem;
import com.valsanex.model.ChannelItem;
import com.valsanex.model.ProgramItem;
import com.valsanex.model.SponsorTracking;
import com.valsanex.model.SurveyItem;
import com.valsanex.model.UserPoints;
import com.valsanex.service.BgService;
import com.valsanex.service.MyReciever;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * J25: the alarm MyReciever books starts BgService, which syncs what the other jobs left behind.
 */
public class BackgroundSyncJobTest extends PhoneTest {

    /**
     * The app data directory where the seeded media files are written and later checked.
     */
    private static final String DIR = "/data/data/com.valsanex/";

    private SharedPreferences prefs;
    private AdsDatabaseHelper ads;
    private SurveyDatabaseHelper surveys;
    private AdTrackingDatabase sponsorViews;

    @Before
    public void registeredUser() {
        // the phone registers the manifest's receiver (Robolectric leaves manifest receivers out here)
        app.registerReceiver(new MyReciever(), new IntentFilter());
        mountStorage();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // User 7 has an ad limit of 20 and an earnings limit of 10.0, with 3.5 earned and fdate
        // set to yesterday, so a sync sees a new day. The same-day test overrides fdate to today.
        prefs.edit().putInt("uid", 7).putString("alimit", "20").putString("elimit", "10.0")
                .putString("todayEarn", "3.5").putString("fdate", day(-1)).putInt("getAdsFirst", 0).apply();
        new ViewsDatabaseHelper(app, null, null, 1).insertViewsRecord(new UserPoints(0, 0, 12.5, 0.0));
        ads = new AdsDatabaseHelper(app, null, null, 1);
        surveys = new SurveyDatabaseHelper(app, null, null, 1);
        sponsorViews = new AdTrackingDatabase(app, null, null, 1);
    }

    /** A process static the sync sets, which PhoneTest does not reset yet. */

    /** yyyy-MM-dd, days from today. */
    private static String day(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /** One item of the server's content, as SyncManager parses it. */
    private <T> T served(String key, int index, Class<T> type) {
        Gson gson = new Gson();
        // Converts the backend's map to JSON and back into the model class, so stored rows carry
        // exactly the fields the server serves; index picks the n-th item under key.
        return gson.fromJson(gson.toJson(backend.content(key).get(index)), type);
    }

    /** A media file the app downloaded earlier. */
    private static File media(String path) throws Exception {
        File file = new File(DIR + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes make the file exist and be non-empty. Its length differs from the served
            // file, which is how a completed re-download can be told apart.
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** The alarm goes off: MyReciever gets it, and the system starts the service it asked for. */
    private void fireAlarm() {
        app.sendBroadcast(new Intent(app, MyReciever.class));
        // Runs the main looper so the broadcast is delivered before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(BgService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the test runs onCreate and then
        // onStartCommand with flags 0 and start id 1 itself.
        Robolectric.buildService(BgService.class, started).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void alarmSyncsStatsAdsNotificationsAndSurveysAndBooksTheNextAlarm() throws Exception {
        // ad 1 stored while its media was missing; ad 2 playable, and the server now retires it
        ads.insertAd(served("ads", 0, AdDetails.class), "0");
        ads.insertAd(served("ads", 1, AdDetails.class), "1");
        media("Ads/1.png");   // ad 1's file from a download cut short
        File retiredAd = media("Ads/2.png");
        media("brandLogo/2.png");
        // The server now marks ad 2 as off after it was stored, so the sync must drop its row and
        // its file.
        backend.content("ads").get(1).put("status", "off");
        // a game played on ad 1
        ads.insertGuessTrack(1, 0, 1, 0);
        // The 1 and 12 given here come back in the ad_stats record as successViews 1 and watchTime
        // 12.
        ads.updateGuessResult(ads.getLatestGuessId(), 1, 0, 12);
        // a pushed ad that ended yesterday, and one still running that was seen
        ads.insertNotification("1", "m", "t", "d", "image", "0", "", "", "", "", "", "", "", "", "4321", "1.0", day(-1), 501);
        ads.insertNotiTrack("501", "1");
        // Media for notification 1, which ended yesterday, so the sync should delete it.
        File expiredMedia = media("NotiAd/1.png");
        // Posts a system notification under 4321, the random id stored for notification 1, so its
        // cancellation can be checked.
        notifications().notify(4321, new NotificationCompat.Builder(app, AppUtils.notificationChannel)
                .setSmallIcon(R.drawable.ic_notification).setContentTitle("t").build());
        ads.insertNotification("2", "m", "t", "d", "image", "0", "", "", "", "", "", "", "", "", "5678", "1.0", day(365), 502);
        ads.insertNotiTrack("502", "2");
        // Recording progress marks notification 502 as seen, so only 502 is expected in
        // noti_detail.
        ads.updateNotiTrackProgress("502", 1, 5, 0);
        // a sponsor view
        SponsorTracking view = new SponsorTracking();
        view.setSponsorAd(1);
        view.setCompleteViews(1);
        view.setWatchTime(10);
        // Sponsor ad 1 with 1 complete view and 10 seconds of watch time, expected on the server
        // as ads_id "1" and c_views "1".
        sponsorViews.insertSponsorView(view);
        // a survey rated to the end
        surveys.insertSurvey(served("survey", 0, SurveyItem.class), 77);
        surveys.insertCategory(served("category", 0, CategoryItem.class));
        surveys.insertChannel(served("channel", 0, ChannelItem.class));
        surveys.insertProgram(served("program", 0, ProgramItem.class));
        // Rating program 31 at 4.0 and completing survey 5 makes the survey ready to upload. It
        // should arrive with nid 77, the value insertSurvey was given.
        surveys.updateProgramRate("31", "4.0");
        surveys.markSurveyComplete("5");
        // Category 11 and channel 21 images belong to survey 5 and must be gone after its upload.
        File categoryImage = media("SurveyCategory/11.png");
        File channelImage = media("SurveyChannel/21.png");

        fireAlarm();
        // Each condition is one job finished: survey 5 removed, sponsor views and guess tracks
        // cleared, the new ad 3 stored, uploads done, and exactly two active ads.
        waitFor(() -> surveys.getSurveyById("5").isEmpty() && sponsorViews.getSponsorViews().isEmpty()
                && ads.getAllGuessTracks().isEmpty() && !ads.getAdsById("3").isEmpty() && AppUtils.statsUploading == 0
                && ads.getActiveAds().size() == 2);

        // the ratings uploaded, the survey and its media cleaned
        Map<String, Object> rate = backend.records("rate").get(0);
        assertEquals("31", rate.get("program_id"));
        assertEquals("4.0", rate.get("rate"));
        assertEquals("5", rate.get("sid"));
        assertEquals("77", rate.get("nid"));
        assertTrue(surveys.getCategoriesBySurvey("5").isEmpty());
        assertFalse(categoryImage.exists() || channelImage.exists());
        // notification engagement and sponsor views uploaded
        Map<String, Object> seen = backend.records("noti_detail").get(0);
        assertEquals("502", seen.get("NId"));
        assertEquals("7", seen.get("uid"));
        assertTrue(ads.getSeenNotiTracks().isEmpty());
        Map<String, Object> sponsor = backend.records("sponsor_views").get(0);
        assertEquals("1", sponsor.get("ads_id"));
        assertEquals("1", sponsor.get("c_views"));
        // the game uploaded with the ad state, new ads fetched with their media
        Map<String, Object> game = backend.records("ad_stats").get(0);
        // Numeric fields of this record compare as Long. adMaxId and adCount both report 2 as
        // text, the two ads stored before the fetch.
        assertEquals(1L, game.get("ads_id"));
        assertEquals(1L, game.get("successViews"));
        assertEquals(12L, game.get("watchTime"));
        assertEquals("2", game.get("adMaxId"));
        assertEquals("2", game.get("adCount"));
        assertTrue(new File(DIR + "Ads/3.mp4").exists());
        // ad 1's media downloaded and it is active; ad 2 retired with its file
        assertTrue(new File(DIR + "Ads/1.png").exists() && new File(DIR + "brandLogo/1.png").exists());
        // An equal length to the served file shows that the 3-byte leftover was replaced by a full
        // download.
        assertEquals(new File("stubs/backend/files/ads/1.png").length(), new File(DIR + "Ads/1.png").length());
        assertEquals(2, ads.getActiveAds().size());
        assertTrue(ads.getAdsById("2").isEmpty());
        assertFalse(retiredAd.exists());
        // the ended notification cancelled, its row and media gone; the running one kept
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(ads.getNotificationsByRandom("4321").isEmpty());
        assertFalse(expiredMedia.exists());
        assertEquals(1, ads.getNotificationsByRandom("5678").size());
        // a new day: today's earnings start again
        assertEquals("0.0", prefs.getString("todayEarn", ""));
        assertEquals(day(0), prefs.getString("fdate", ""));
        // and the next alarm is booked
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm removes the alarm it returns, so the null at the end proves
        // exactly one alarm was booked.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(MyReciever.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void sameDayAtTheAdLimitWithNoGamesFetchesNothingAndKeepsTodaysEarnings() throws Exception {
        // With one playable ad and a limit of 1 on the same day, the sync should request no ads
        // and keep today's 3.5 earnings.
        prefs.edit().putString("alimit", "1").putString("fdate", day(0)).apply();
        ads.insertAd(served("ads", 0, AdDetails.class), "1");

        fireAlarm();
        // A second idle drains any work the sync posted to the main thread before asserting that
        // nothing changed.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(backend.all("getAds").isEmpty());
        assertEquals(0, AppUtils.statsUploading);
        assertEquals("3.5", prefs.getString("todayEarn", ""));
        // peekNextScheduledAlarm leaves the alarm in place, unlike getNextScheduledAlarm.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void mediaIsFetchedBehindTheServiceAndABrokenDownloadLeavesItsAdInactive() throws Exception {
        // Ad 1's path points at media whose download breaks, so ad 1 must stay inactive.
        backend.content("ads").get(0).put("adPath", PushJobsTest.brokenMedia() + "1.png");
        ads.insertAd(served("ads", 0, AdDetails.class), "0");
        ads.insertAd(served("ads", 1, AdDetails.class), "0");
        AtomicBoolean answering = new AtomicBoolean();
        // The semaphore makes sure the server thread already holds the backend's monitor before
        // the alarm fires.
        Semaphore silent = new Semaphore(0);
        Thread server = new Thread(() -> {
            synchronized (backend) {   // the server answers nothing for two seconds
                silent.release();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                answering.set(true);
            }
        });
        server.start();
        silent.acquire();
        fireAlarm();
        // answering is still false, so fireAlarm returned while the server was silent: the media
        // fetch did not block the main thread.
        assertFalse(answering.get());
        waitFor(() -> ads.getActiveAds().stream().anyMatch(ad -> ad.getAdId().equals("2")));
        assertTrue(ads.getActiveAds().stream().noneMatch(ad -> ad.getAdId().equals("1")));
        // A broken download leaves no partial file behind for ad 1.
        assertFalse(new File(DIR + "Ads/1.png").exists());
    }

    @Test
    public void anUnknownAdLimitFetchesNoAds() throws Exception {
        // With no ad limit stored, the round fetches no ads and ends with no uploads pending.
        prefs.edit().remove("alimit").apply();
        fireAlarm();
        assertEquals(0, AppUtils.statsUploading);
        assertTrue(backend.all("getAds").isEmpty());
    }

    @Test
    public void eachUploadKeepsOrDeletesItsRowsOnItsOwnAnswer() throws Exception {
        // The server holds the same 12.5 points as the local summary row.
        serverHoldsUser(12.5);
        backend.users().get(0).put("disabled", true);   // getAds answers 2, the sponsor upload 1
        SponsorTracking view = new SponsorTracking();
        view.setSponsorAd(1);
        sponsorViews.insertSponsorView(view);
        fireAlarm();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls at most 200 times at 20 ms each, about 4 s, until getAds has been requested and no
        // pool task is still running.
        for (int i = 0; i < 200 && (backend.all("getAds").isEmpty() || tasks.getActiveCount() > 0); i++) {
            Thread.sleep(20);   // both answers are in before the main thread handles either
        }
        waitFor(() -> AppUtils.statsUploading == 0);
        // The sponsor rows are deleted on the sponsor upload's own answer, whatever getAds
        // answered.
        assertTrue(sponsorViews.getSponsorViews().isEmpty());
    }

    /** Two rounds, each started twice while its uploads wait: each row is sent once, under its own ids. */
    @Test
    public void aServiceStartedAgainSendsEachRowOnceWithItsOwnIds() throws Exception {
        // One service instance is reused for both rounds and is started without an alarm.
        ServiceController<BgService> service = Robolectric.buildService(BgService.class).create();
        for (int round = 0; round < 2; round++) {
            surveys.insertSurvey(served("survey", 0, SurveyItem.class), 77 + round);
            surveys.insertCategory(served("category", 0, CategoryItem.class));
            surveys.insertChannel(served("channel", 0, ChannelItem.class));
            surveys.insertProgram(served("program", 0, ProgramItem.class));
            surveys.updateProgramRate("31", "4.0");
            surveys.markSurveyComplete("5");
            ads.insertNotiTrack(String.valueOf(502 + round), "2");
            ads.updateNotiTrackProgress(String.valueOf(502 + round), 1, 5, 0);
            SponsorTracking view = new SponsorTracking();
            view.setSponsorAd(1 + round);
            sponsorViews.insertSponsorView(view);
            Semaphore busy = new Semaphore(0);
            // A task blocked on busy holds the serial executor, so uploads queued by both
            // startCommand calls wait until busy is released.
            AsyncTask.SERIAL_EXECUTOR.execute(busy::acquireUninterruptibly);
            service.startCommand(0, 1);
            service.startCommand(0, 2);
            busy.release();
            waitFor(() -> AppUtils.statsUploading == 0);
        }
        // Each round's row appears once and in order: nid 77 then 78, NId 502 then 503, ads_id 1
        // then 2.
        assertEquals(List.of("77", "78"), column(backend.records("rate"), "nid"));
        assertEquals(List.of("502", "503"), column(backend.records("noti_detail"), "NId"));
        assertEquals(List.of("1", "2"), column(backend.records("sponsor_views"), "ads_id"));
    }

    /**
     * Picks one field from each backend record, keeping record order.
     */
    private static List<Object> column(List<Map<String, Object>> rows, String key) {
        return rows.stream().map(row -> row.get(key)).collect(Collectors.toList());
    }
}
