/*
 * Drives start-up, a registered user's launch, the sponsor screen, home, the guessing game, the ad
 * after it, saving earnings and leaving, through Robolectric and the backend fixture from
 * PhoneTest. Tests set up state with registeredUser, serverAds and mountStorage, and reach home
 * through firstLaunch. They move between activities with follow, which drains started intents
 * until one targets the wanted screen and then builds that screen with it. play chains home's
 * Start button, the letter taps and the ad screen that opens after the game. Every ShowAd that
 * follow builds is recorded, so @After can cancel its two private timers by reflection.
 */
package com.valsanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valsanex.app.AnalyticsTrackers;
import com.valsanex.app.AppController;
import com.valsanex.database.AdTrackingDatabase;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.SponsorDatabase;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.dialog.BrandOfferDialog;
import com.valsanex.dialog.ExitDialog;
import com.valsanex.dialog.SaveEarningDialog;
import com.valsanex.game.PlayActivity;
import com.valsanex.game.ShowAd;
import com.valsanex.home.HomeFragment;
import com.valsanex.model.AdStats;
import com.valsanex.model.SponsorTracking;
import com.valsanex.util.AlarmReceiver;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * J6-J10, J27 and J28: start-up, a registered user's launch and the sponsor screen, home, the
 * guessing game, the ad after it, saving earnings and leaving.
 */
public class HomeGameJobsTest extends PhoneTest {

    /**
     * The app's data directory, under which ads, logos and sponsor media are stored.
     */
    private static final String DIR = "/data/data/com.valsanex/";
    /**
     * Every ShowAd built by follow, kept so that endGameProcess can stop its timers.
     */
    private final List<ShowAd> adScreens = new ArrayList<>();

    /** The process ends: its timers stop and the statics it kept go. */
    @After
    public void endGameProcess() throws Exception {
        // Reads the private imageTimer and videoTimer fields of each ad screen and cancels them,
        // so their tasks do not run on after the test.
        for (ShowAd ad : adScreens) {
            for (String timer : new String[]{"imageTimer", "videoTimer"}) {
                Field f = ShowAd.class.getDeclaredField(timer);
                f.setAccessible(true);
                ((Timer) f.get(ad)).cancel();
            }
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** A registered user as log-in leaves one: the server holds the user, the phone its state. */
    private void registeredUser() {
        // The server user starts at 0.0 points, so each credit shows as an exact total: 0.5 for
        // the image ad, 2.0 for the video ad.
        serverHoldsUser(0.0);
        // todayEarn 0.0 is below the 10.0 in elimit, so Start is enabled. A test that stores
        // todayEarn 10.0 reaches that amount and finds Start locked.
        prefs().edit().putInt("finish", 1).putInt("uid", 7).putString("name", "Amna")
                .putString("todayEarn", "0.0").putString("elimit", "10.0").putString("alimit", "20").apply();
    }

    /** The server holds only these ads. */
    private void serverAds(String... ids) {
        // Keeps only the ads whose adId is listed. For example, serverAds("3") leaves just the
        // video ad.
        backend.content("ads").removeIf(ad -> !Arrays.asList(ids).contains(ad.get("adId")));
    }

    /** Launcher on the user's first launch, then home once its first ads fetch is done. */
    private MainDrawer firstLaunch() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();
        MainDrawer home = open(MainDrawer.class);
        // "getAdsFirst" reads as 1 when absent and becomes 0 after the first ads fetch. Home is
        // ready once that is done and its loading dialog is closed.
        waitFor(() -> prefs().getInt("getAdsFirst", 1) == 0 && !HomeFragment.loadingDialog.isShowing());
        return home;
    }

    /** Waits until the app starts the screen, then opens it as the phone does. */
    private <T extends Activity> T follow(Class<T> screen) throws Exception {
        // A one-element array lets the lambda record the match. Each poll drains every queued
        // intent, skips implicit ones with no component, and keeps the last one aimed at the
        // wanted screen.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        // Building with the started intent gives the screen the extras the app sent, such as the
        // ad id and cost.
        T opened = Robolectric.buildActivity(screen, started[0]).setup().get();
        if (opened instanceof ShowAd) {
            adScreens.add((ShowAd) opened);
        }
        return opened;
    }

    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    private void type(PlayActivity game, String letters) {
        for (char c : letters.toCharArray()) {
            // Each letter maps to a button id by name. For example, 'z' looks up "buttonZ".
            tap(game, app.getResources().getIdentifier("button" + Character.toUpperCase(c), "id", "com.valsanex"));
        }
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int image(View view) {
        // The resource id the shown drawable was made from, so lights and the hanging image can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Start on home, then the letters typed, until the ad after the game opens. */
    private ShowAd play(MainDrawer home, String letters) throws Exception {
        tap(home, R.id.startgame);
        type(open(PlayActivity.class), letters);
        return follow(ShowAd.class);
    }

    private double points() {
        // Row 1 of the points table holds the total that credits are added to.
        return new ViewsDatabaseHelper(app, null, null, 1).findById(1).getTotalPoint();
    }

    private List<String> notifications() {
        // The content text of each notification posted, in the order the shadow keeps them.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().map(n -> String.valueOf(shadowOf(n).getContentText())).collect(Collectors.toList());
    }

    private AdStats track() {
        // The first guess-track row, where the ad screen counts the user's taps.
        return new AdsDatabaseHelper(app, null, null, 1).getAllGuessTracks().get(0);
    }

    @Test
    public void startUpSetsUpMultiDexAndTheTrackerOnce() {
        assertTrue(app instanceof AppController);
        // The application's start-up has logged that MultiDex finished installing, and the APP
        // tracker exists.
        assertTrue(ShadowLog.getLogsForTag("MultiDex").stream().anyMatch(line -> line.msg.equals("install done")));
        assertNotNull(AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP));
        // A second initialize must throw IllegalStateException, which shows the application
        // already set the tracker up once.
        try {
            AnalyticsTrackers.initialize(app);
            fail("set up twice");
        } catch (IllegalStateException once) {
        }
    }

    @Test
    public void registeredLaunchGoesHomeThenLaterUploadsEngagementAndShowsTheSponsor() throws Exception {
        registeredUser();
        mountStorage();
        firstLaunch();
        ViewsDatabaseHelper points = new ViewsDatabaseHelper(app, null, null, 1);
        // The first launch has created points rows 1 and 2, and broadcast an install-shortcut
        // intent named "Guess N Earn".
        assertTrue(points.findById(1) != null && points.findById(2) != null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "Guess N Earn".equals(
                i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)) && "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));

        // engagement with a pushed ad, as its screen leaves it
        AdsDatabaseHelper ads = new AdsDatabaseHelper(app, null, null, 1);
        // Records engagement with pushed ad 31: a track, progress values (1, 5, 0) and a like, as
        // its screen would leave them.
        ads.insertNotiTrack("31", "1");
        ads.updateNotiTrackProgress("31", 1, 5, 0);
        ads.markNotiLiked("31");
        // The count of limit requests before the second launch, so the wait can expect exactly two
        // more.
        int limits = backend.all("getlimits").size();

        // The second launch uploads the seen track and removes it. It also fetches the follow-us
        // links again, making two fetches in all.
        Robolectric.buildActivity(Launcher.class).setup();
        waitFor(() -> ads.getSeenNotiTracks().isEmpty() && backend.all("get_followus").size() == 2
                && backend.all("getlimits").size() == limits + 2);
        Map<String, Object> sent = backend.records("noti_detail").get(0);
        // The upload carries ad 31, liked 1, watch time 5 and uid 7.
        assertEquals(Arrays.asList("31", "1", "5", "7"),
                Arrays.asList(sent.get("NId"), sent.get("NMyLike"), sent.get("NWatchTime"), sent.get("uid")));
        assertEquals(10, prefs().getInt("torefer", 0));
        assertEquals(4, ads.getAllFollowUs().size());

        // The sponsor screen counts down from 5. Six seconds of looper time pass the end of the
        // countdown, and the app moves on to MainDrawer.
        SponsorAd sponsor = follow(SponsorAd.class);
        assertEquals("5", text(sponsor, R.id.sponsorTimer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        follow(MainDrawer.class);
        SponsorTracking view = new AdTrackingDatabase(app, null, null, 1).getSponsorViews().get(0);
        // The sponsor view is stored as sponsor 1, one complete view, no skips and 5 seconds
        // watched.
        assertEquals(Arrays.asList(1, 1, 0, 5), Arrays.asList(view.getSponsorAd(), view.getCompleteViews(),
                view.getSkipViews(), view.getWatchTime()));
    }

    @Test
    public void homeCyclesItsLightsStoresTheFirstAdsAndSponsorAndStartOpensTheGame() throws Exception {
        registeredUser();
        mountStorage();
        MainDrawer home = firstLaunch();
        View red = home.findViewById(R.id.redlight), yellow = home.findViewById(R.id.yellowlight);
        // The lights are seen in both phases, red lit with yellow dark and then the reverse, so
        // they cycle rather than stay fixed.
        waitFor(() -> image(red) == R.drawable.redlight && image(yellow) == R.drawable.yellowdark);
        waitFor(() -> image(red) == R.drawable.reddark && image(yellow) == R.drawable.yellowlight);

        // The first fetch stored three active ads, their media and brand logo, and one sponsor
        // with its image.
        assertEquals(3, new AdsDatabaseHelper(app, null, null, 1).getActiveAds().size());
        for (String media : new String[]{"Ads/1.png", "Ads/2.png", "Ads/3.mp4", "brandLogo/1.png", "SponsorAd/1.png"}) {
            assertTrue(media, new File(DIR + media).exists());
        }
        assertEquals(1, new SponsorDatabase(app, null, null, 1).getAllSponsors().size());
        tap(home, R.id.startgame);
        open(PlayActivity.class);
    }

    @Test
    public void earningsAtTheLimitLockStartUntilTheMidnightAlarmAndNoAdsShowTheDialog() throws Exception {
        registeredUser();
        // 10.0 earned today equals the 10.0 limit, so home opens with Start disabled.
        prefs().edit().putString("todayEarn", "10.0").apply();
        MainDrawer home = Robolectric.buildActivity(MainDrawer.class).setup().get();
        View start = home.findViewById(R.id.startgame);
        assertFalse(start.isEnabled());
        // After 2 s of looper time, the Start label shows a countdown instead of "Start".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(home, R.id.startgame).startsWith("Start with in: "));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm midnight = null;
        // Finds the scheduled alarm whose saved intent targets AlarmReceiver. If several match,
        // the last one is kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                midnight = alarm;
            }
        }
        // The alarm is set in the future, and at most one day ahead.
        long toMidnight = midnight.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(toMidnight > 0 && toMidnight <= AlarmManager.INTERVAL_DAY);
        // the countdown runs out on the open home: Start is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertEquals("Start", text(home, R.id.startgame));
        assertTrue(start.isEnabled());
        // the alarm goes off: the system hands its intent to the receiver
        new AlarmReceiver().onReceive(app, shadowOf(midnight.operation).getSavedIntent());
        // The receiver resets today's earnings to "0.0".
        assertEquals("0.0", prefs().getString("todayEarn", ""));

        // A new home with earnings reset enables Start. No ads were fetched in this test, and
        // Start then opens SaveEarningDialog.
        home = Robolectric.buildActivity(MainDrawer.class).setup().get();
        assertTrue(home.findViewById(R.id.startgame).isEnabled());
        tap(home, R.id.startgame);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SaveEarningDialog);
    }

    @Test
    public void homeStopsItsLightsWhenItsViewGoes() throws Exception {
        registeredUser();
        ActivityController<MainDrawer> home = Robolectric.buildActivity(MainDrawer.class).setup();
        // Keeps the static timer before home is destroyed. Scheduling on a cancelled Timer throws
        // IllegalStateException, which proves the teardown cancelled it.
        Timer lights = HomeFragment.refreshTimer;
        home.pause().stop().destroy();
        try {
            lights.schedule(new TimerTask() {
                public void run() {
                }
            }, 1);
            fail("the lights still run");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void withNoLimitStoredHomeAndTheExitDialogTakeTheDefaultAndPlayOn() throws Exception {
        // Leaves only ad 2. Removing elimit and todayEarn makes home fall back to its default
        // limit, and getAdsFirst 1 makes home run its first fetch.
        serverAds("2");
        registeredUser();
        prefs().edit().remove("elimit").remove("todayEarn").putInt("getAdsFirst", 1).apply();
        mountStorage();
        MainDrawer home = Robolectric.buildActivity(MainDrawer.class).setup().get();
        waitFor(() -> prefs().getInt("getAdsFirst", 1) == 0 && !HomeFragment.loadingDialog.isShowing());
        // Eight letters, all misses, lose the game. Continue in the dialog that follows starts
        // another game.
        ShowAd ad = play(home, "abcdefgh");
        waitFor(() -> ad.findViewById(R.id.btn_close1).getVisibility() == View.VISIBLE);
        tap(ad, R.id.btn_close1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.continuee));
        open(PlayActivity.class);
    }

    @Test
    public void gameShowsRightLettersCountsMissesGivesAHintAndAWinOpensTheAd() throws Exception {
        serverAds("1");
        registeredUser();
        mountStorage();
        tap(firstLaunch(), R.id.startgame);
        PlayActivity game = open(PlayActivity.class);
        // Five blanks, each followed by a space, for the five-letter keyword of ad 1.
        assertEquals("_ _ _ _ _ ", text(game, R.id.textFill));
        assertEquals("An orange fizzy drink", text(game, R.id.texthint));

        // 'z' is the first letter of the keyword, so it fills the first blank.
        type(game, "z");
        assertEquals("z _ _ _ _ ", text(game, R.id.textFill));
        // The hint fills the next unfilled letter, 'e', and opens a BrandOfferDialog titled
        // "Hint".
        tap(game, R.id.btn_hint);
        assertEquals("z e _ _ _ ", text(game, R.id.textFill));
        BrandOfferDialog hint = (BrandOfferDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hint", ((TextView) hint.findViewById(R.id.txt_ofr_name)).getText().toString());
        assertEquals("Brand of drinks", ((TextView) hint.findViewById(R.id.txt_ofr_desc)).getText().toString());
        // 'q' is a miss. The hanging image moves to its first stage, and the Q button is hidden so
        // it cannot be tapped twice.
        type(game, "q");
        assertEquals(R.drawable.one, image(game.findViewById(R.id.imageHanging)));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.buttonQ).getVisibility());

        type(game, "sta");
        assertEquals("z e s t a ", text(game, R.id.textFill));
        Intent shown = follow(ShowAd.class).getIntent();
        // The ad screen receives ad 1 as type 0 and not an offer, its 0.5 cost and the keyword as
        // its title.
        assertEquals(Arrays.asList("1", "0", "0", "0.5", "zesta"), Arrays.asList(shown.getStringExtra("adsId"),
                shown.getStringExtra("adType"), shown.getStringExtra("isOffer"), shown.getStringExtra("cost"),
                shown.getStringExtra("title")));
        assertTrue(PlayActivity.won);
    }

    @Test
    public void imageAdAfterAWinCreditsOnceRecordsTheTapsAndPlaysAgain() throws Exception {
        serverAds("1");
        registeredUser();
        mountStorage();
        ShowAd ad = play(firstLaunch(), "zesta");
        // Removing todayEarn after the game means the credit below starts from no earnings stored
        // today.
        prefs().edit().remove("todayEarn").apply();   // no earnings stored yet today
        assertEquals(View.VISIBLE, ad.findViewById(R.id.imageView1).getVisibility());
        tap(ad, R.id.btn_like);
        tap(ad, R.id.btn_detail);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BrandOfferDialog);
        tap(ad, R.id.btn_order);
        assertEquals("http://rewards-server.example/order/1",
                shadowOf(app).getNextStartedActivity().getData().toString());
        tap(ad, R.id.btn_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        AdStats t = track();
        // Each tap is counted once, and failureViews stays 0 because the game was won.
        assertEquals(Arrays.asList(1, 1, 1, 1, 0), Arrays.asList(t.getMyLike(), t.getDetail(), t.getOrder(),
                t.getShare(), t.getFailureViews()));

        waitFor(() -> ad.findViewById(R.id.btn_close).getVisibility() == View.VISIBLE);
        // The ad's timers are java.util.Timer threads on real time, not the paused looper, so the
        // test sleeps 2.5 s and then idles to run what they posted.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        // 0.0 + 0.5 = 0.5 credited once, with one notification telling the user.
        assertEquals(0.5, points(), 0.001);
        assertEquals("0.5", prefs().getString("todayEarn", ""));
        assertEquals(Arrays.asList("Congratulations you Have earn 0.5"), notifications());

        tap(ad, R.id.btn_close);
        ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
        tap(exit.findViewById(R.id.continuee));
        open(PlayActivity.class);
    }

    @Test
    public void offerAdAfterALossCreditsNothingRecordsDialAndMapAndGoesHome() throws Exception {
        serverAds("2");
        registeredUser();
        mountStorage();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        ShowAd ad = play(firstLaunch(), "abcdefgh");   // eight misses lose
        // Eight misses lose, so the offer layout is shown in place of a credit.
        assertFalse(PlayActivity.won);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.offerlayout).getVisibility());
        assertEquals("norvo Offer", text(ad, R.id.title));
        // With the call permission denied, Dial asks for CALL_PHONE alone. Once it is granted,
        // Dial starts the tel: intent.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        tap(ad, R.id.btn_dial);   // a call needs the call permission: that is the one asked for
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(ad).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(ad, R.id.btn_dial);
        assertEquals("tel:03001234567", shadowOf(app).getNextStartedActivity().getData().toString());
        tap(ad, R.id.distance_lay);
        // Tapping the distance opens MyMainActivity.
        assertEquals(MyMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AdStats t = track();
        // Dial and map are each counted once. failureViews is 1 because the game was lost.
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(t.getDial(), t.getMap(), t.getFailureViews()));

        waitFor(() -> ad.findViewById(R.id.btn_close1).getVisibility() == View.VISIBLE);
        // A loss credits nothing, and no notification is posted.
        assertEquals(0.0, points(), 0.001);
        assertEquals(0.0, Double.parseDouble(prefs().getString("todayEarn", "")), 0.001);
        assertTrue(notifications().isEmpty());

        tap(ad, R.id.btn_close1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.exit));
        open(MainDrawer.class);
    }

    @Test
    public void videoAdCreditsAtItsEndAndItsDialogRecordsTheLike() throws Exception {
        serverAds("3");
        registeredUser();
        mountStorage();
        ShowAd ad = play(firstLaunch(), "kalix");
        VideoView video = (VideoView) ad.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(DIR + "Ads/3.mp4", shadowOf(video).getVideoURIString());
        prefs().edit().remove("todayEarn").apply();   // no earnings stored yet today
        // Seeks part-way, then pauses and resumes. Completion still credits the ad's 2.0 once.
        video.seekTo(1500);   // paused part-way
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(ad);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(ad);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(2.0, points(), 0.001);
        assertEquals("2.0", prefs().getString("todayEarn", ""));
        assertEquals(Arrays.asList("Congratulations you Have earn 2.0"), notifications());
        // The dialog shown after the video records a like in the guess track.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.likevideo));
        assertEquals(1, track().getMyLike());
        // the next video ad starts from its beginning
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.continuee));
        type(open(PlayActivity.class), "kalix");
        // The next video ad starts at position 0, so the part-way position does not carry over.
        assertEquals(0, ((VideoView) follow(ShowAd.class).findViewById(R.id.videoView)).getCurrentPosition());
    }

    @Test
    public void aKeywordWithADigitShowsItAndCanBeHintedAndWon() throws Exception {
        serverAds("1");
        backend.content("ads").get(0).put("keyword", "7up");
        registeredUser();
        mountStorage();
        tap(firstLaunch(), R.id.startgame);
        PlayActivity game = open(PlayActivity.class);
        // The digit is shown from the start, so only 'u' and 'p' remain. The hint fills 'u', and
        // typing 'p' wins.
        assertEquals("7 _ _ ", text(game, R.id.textFill));
        tap(game, R.id.btn_hint);
        assertEquals("7 u _ ", text(game, R.id.textFill));
        type(game, "p");
        assertEquals("7up", follow(ShowAd.class).getIntent().getStringExtra("title"));
    }

    @Test
    public void saveUploadsTrackedGamesAndSponsorViewsThenDeletesThem() throws Exception {
        serverAds("3");
        // With two views allocated, the two completed games below use up ad 3.
        backend.content("ads").get(0).put("allocate_views", "2");
        registeredUser();
        mountStorage();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        firstLaunch();
        // A second launch shows the sponsor, which is followed back to home after its countdown.
        Robolectric.buildActivity(Launcher.class).setup();
        follow(SponsorAd.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        MainDrawer home = follow(MainDrawer.class);
        // Nothing is tracked yet, so Save only shows "Watch Ads".
        tap(home, R.id.saveearning);
        assertEquals("Watch Ads", toast());

        // two games, each saved: the second Save, after the sponsor upload, uploads too
        AdTrackingDatabase sponsorViews = new AdTrackingDatabase(app, null, null, 1);
        for (int round = 1; round <= 2; round++) {
            ShowAd ad = play(home, "kalix");
            shadowOf((VideoView) ad.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.exit));
            home = follow(MainDrawer.class);
            tap(home, R.id.saveearning);
            // An effectively final copy of the round, so the lambda can compare the ad_stats count
            // with it.
            int uploaded = round;
            // Each Save uploads and deletes the tracked games and sponsor views. After round n,
            // the server holds n ad_stats records.
            waitFor(() -> new AdsDatabaseHelper(app, null, null, 1).getAllGuessTracks().isEmpty()
                    && sponsorViews.getSponsorViews().isEmpty() && backend.records("ad_stats").size() == uploaded);
        }
        Map<String, Object> game = backend.records("ad_stats").get(0);
        assertEquals(Arrays.asList("3", "1", "7"), Arrays.asList(String.valueOf(game.get("ads_id")),
                String.valueOf(game.get("successViews")), game.get("ads_uid")));
        Map<String, Object> sponsor = backend.records("sponsor_views").get(0);
        assertEquals(Arrays.asList("1", "1", "7"), Arrays.asList(sponsor.get("ads_id"), sponsor.get("c_views"),
                sponsor.get("uid")));
        // ad 3's views are used up: it goes, with its file
        assertTrue(new AdsDatabaseHelper(app, null, null, 1).getAdsById("3").isEmpty());
        assertFalse(new File(DIR + "Ads/3.mp4").exists());
    }

    @Test
    public void aRefusedSaveKeepsTheTrackedGames() throws Exception {
        serverAds("3");
        registeredUser();
        mountStorage();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainDrawer home = firstLaunch();
        ShowAd ad = play(home, "kalix");
        shadowOf((VideoView) ad.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.exit));
        home = follow(MainDrawer.class);
        // A disabled user makes the server refuse the upload.
        backend.users().get(0).put("disabled", true);
        tap(home, R.id.saveearning);
        // The wait holds until the single ads fetch has finished. The tracked game is still
        // stored, ready for a later Save.
        waitFor(() -> backend.all("getAds").size() == 1 && !HomeFragment.loadingDialog.isShowing());
        assertEquals(1, new AdsDatabaseHelper(app, null, null, 1).getAllGuessTracks().size());
    }

    @Test
    public void backOnHomeOpensThankyou() throws Exception {
        registeredUser();
        // Back on home opens the Thankyou screen.
        firstLaunch().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(Thankyou.class);
    }
}
