/*
 * Drives a signed-in user through the screens a delivered push opens, and through push
 * registration. Each test first runs signIn, which walks WelcomeActivity from a fresh install to
 * home for a server user holding 10 points. It then delivers a push built by PushJobsTest, taps
 * its notification and works the opened screen through shared helpers. press taps only shown
 * views, points reads the local total, recorded formats the seen-track counters, and close checks
 * that closing deletes the notification row and its media. Reward checks are worked from the
 * 10-point start, so one credit of the push's cost gives 12.5, 12.0 or 13.0.
 */
package com.valsanex;

import static com.valsanex.PushJobsTest.DATA;
import static com.valsanex.PushJobsTest.FILES;
import static com.valsanex.PushJobsTest.ads;
import static com.valsanex.PushJobsTest.deliver;
import static com.valsanex.PushJobsTest.notification;
import static com.valsanex.PushJobsTest.notifications;
import static com.valsanex.PushJobsTest.push;
import static com.valsanex.PushJobsTest.tap;
import static com.valsanex.PushJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.model.ViewLog;
import com.valsanex.service.MyFirebaseInstanceIDService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * J20-J22 and J24 for a signed-in user: the screens a pushed ad, video ad and offer open, and the
 * push registration from home.
 */
public class PushScreensJobsTest extends PhoneTest {

    /**
     * The permissions that answer the welcome screen's request; signIn grants all of them in the
     * shadow app before handing them back to the screen.
     */
    private static final String[] ASKED = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A user the server holds (10 points) logs in on a fresh install at a known place; home is next. */
    private void signIn() throws Exception {
        // The 10 server points are the base that every reward check in this class adds to.
        serverHoldsUser(10.0);
        // A known last location, so screens that read it get 31.5, 74.3; the offer's 11.12 km
        // distance below is measured from here.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(74.3);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // On a fresh install Launcher starts WelcomeActivity, which open then returns.
        Robolectric.buildActivity(Launcher.class).setup();
        WelcomeActivity welcome = open(WelcomeActivity.class);
        shadowOf(app).grantPermissions(ASKED);
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // asked permission reads as granted and the slides can move.
        welcome.onRequestPermissionsResult(1212, ASKED, new int[ASKED.length]);
        // Three Next taps walk the intro slides to the number page.
        for (int i = 0; i < 3; i++) {
            welcome.findViewById(R.id.btn_next).performClick();
        }
        ((EditText) welcome.findViewById(R.id.number)).setText("3001234567");
        welcome.findViewById(R.id.next).performClick();
        // The continue button of the confirm dialog sends the number probe; because the server
        // holds this user, the pager goes to page 4, the password page.
        ShadowDialog.getLatestDialog().findViewById(R.id.continuee).performClick();
        waitFor(() -> WelcomeActivity.viewPager.getCurrentItem() == 4);
        ((EditText) welcome.findViewById(R.id.password)).setText("secret");
        welcome.findViewById(R.id.finishbutton).performClick();
        // Log-in finishes in the background, and the finish pref turning 1 marks it done; only
        // then is Launcher opened again to reach home.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("finish", 0) == 1);
        open(Launcher.class);
    }

    /** Whether the view shows a loaded picture, not its placeholder, as the phone draws frames. */
    private static boolean showsPicture(ImageView view) {
        // Idling the main looper for 20 ms lets queued image loading and drawing run before the
        // drawable is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Drawable picture = view.getDrawable();
        // True only for a bitmap whose shadow description does not name ic_launcher, so the
        // placeholder counts as not loaded, and so does any other drawable type.
        return picture instanceof BitmapDrawable
                && !shadowOf(((BitmapDrawable) picture).getBitmap()).getDescription().contains("ic_launcher");
    }

    /** The user taps a view of the screen; only a view that is shown can be tapped. */
    private static void press(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Fails the test if the view is hidden, so a tap on a close button that is not yet visible
        // cannot pass silently.
        assertTrue(view.isShown());
        view.performClick();
        // Runs the work the click posted, such as dialogs and started activities, before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the detail dialog a pushed screen opens. */
    private static String dialogText() {
        // Reads the description view of the most recently shown dialog; trim makes the comparison
        // ignore leading and trailing whitespace.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_ofr_desc).trim();
    }

    private double points() {
        // The local points row with id 1 holds the running total that rewards update.
        return new ViewsDatabaseHelper(app, null, null, 1).findById(1).getTotalPoint();
    }

    /** What the seen track of a push (by its MyNotiId) recorded. */
    private static String recorded(int notiId) {
        // Scans the seen tracks for the one whose id equals the push's MyNotiId and prints its six
        // counters in a fixed order, so a test compares them all at once.
        for (ViewLog t : ads().getSeenNotiTracks()) {
            if (t.getId() == notiId) {
                return "like " + t.getMyLike() + ", detail " + t.getDetail() + ", dial " + t.getDial() + ", order "
                        + t.getOrder() + ", share " + t.getShare() + ", map " + t.getMap();
            }
        }
        // null when no track was recorded for that id, which fails any equality check against a
        // string.
        return null;
    }

    /** The user closes a pushed screen: its notification row and media are deleted and home opens. */
    private void close(Activity screen, int button, String media) {
        // The screen's intent carries the notification's random id; a missing extra reads as 0.
        String random = String.valueOf(screen.getIntent().getIntExtra("NotiRandomId", 0));
        // Exactly one stored notification row belongs to this screen before it is closed.
        assertEquals(1, ads().getNotificationsByRandom(random).size());
        press(screen, button);
        // The media file downloaded for the push must be gone from the app's data folder.
        assertFalse(new File(DATA + media).exists());
        assertTrue(ads().getNotificationsByRandom(random).isEmpty());
        open(MainDrawer.class);
    }

    @Test
    public void pushedAdCountsDownRewardsOnceRecordsTheActionsAndCloseDeletesIt() throws Exception {
        signIn();
        // Push 51 carries PushJobsTest's default payload, whose notification is titled New ad.
        deliver(push("MyNotiId", "51"));
        tap("New ad");
        Show show = open(Show.class);
        // Tapping the notification removes it from the shade.
        assertNull(notification("New ad"));
        waitFor(() -> showsPicture(show.findViewById(R.id.imageView1)));

        View close = show.findViewById(R.id.btn_close);
        // The close button stays hidden at first and shows once the reward is credited: 10 + 2.5 =
        // 12.5.
        assertEquals(View.GONE, close.getVisibility());
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        assertEquals(12.5, points(), 0.001);
        // The timer runs on to -1, yet the total stays at 12.5 and there is a single
        // congratulation notification, so the reward was credited only once.
        waitFor(() -> "-1".equals(text(show.getWindow().getDecorView(), R.id.timertextad)));
        assertEquals(12.5, points(), 0.001);
        assertEquals(1, notifications("Congratulations you Have earn 2.5").size());

        press(show, R.id.btn_like);
        press(show, R.id.btn_detail);
        assertEquals("An orange fizzy drink", dialogText());
        press(show, R.id.btn_order);
        // Order starts an activity for the order URL.
        assertEquals("http://rewards-server.example/order/1", shadowOf(app).getNextStartedActivity().getDataString());
        press(show, R.id.btn_share);
        // Share goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        // Dial and map stay at 0 because this screen was not used for them.
        assertEquals("like 1, detail 1, dial 0, order 1, share 1, map 0", recorded(51));
        close(show, R.id.btn_close, "NotiAd/1.png");
    }

    @Test
    public void pushedVideoAdPlaysCountsDownRewardsOnceRecordsTheActionsAndCloseDeletesIt() throws Exception {
        signIn();
        deliver(push("MyNotiId", "52", "adtype", "video", "adUrl", FILES + "ads/3.mp4", "cost", "2.0",
                "notititle", "Video ad"));
        tap("Video ad");
        ShowVideo2 screen = open(ShowVideo2.class);
        VideoView video = screen.findViewById(R.id.videoView);
        // The video plays from the downloaded local copy under NotiAd, not from adUrl.
        String file = DATA + "NotiAd/1.mp4";
        assertEquals(file, shadowOf(video).getVideoURIString());

        // the phone's media player prepares the 3-second video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The test prepares a MediaPlayer itself and passes it to the VideoView's prepared
        // listener; the close-button timing below is measured from this call.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(file);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        View close = screen.findViewById(R.id.btn_close);
        // Two seconds after preparing, the close button is still hidden; after seven seconds in
        // all it shows, and the cost of 2.0 has been added: 10 + 2.0 = 12.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(12.0, points(), 0.001);
        assertEquals(1, notifications("Congratulations you Have earn 2.0").size());

        press(screen, R.id.btn_like);
        press(screen, R.id.btn_detail);
        press(screen, R.id.btn_order);
        assertEquals("http://rewards-server.example/order/1", shadowOf(app).getNextStartedActivity().getDataString());
        press(screen, R.id.btn_share);
        // Dial and map stay at 0 because only four buttons are pressed.
        assertEquals("like 1, detail 1, dial 0, order 1, share 1, map 0", recorded(52));
        close(screen, R.id.btn_close, "NotiAd/1.mp4");
    }

    @Test
    public void pushedOfferShowsWhereItIsRewardsAndRecordsTheActionsAndCloseDeletesIt() throws Exception {
        signIn();
        deliver(push("MyNotiId", "53", "isOffer", "1", "adUrl", FILES + "offer/1.png", "cost", "3.0",
                "notititle", "Offer"));
        tap("Offer");
        ShowOffer offer = open(ShowOffer.class);
        View screen = offer.getWindow().getDecorView();
        assertEquals("Half price trainers", text(screen, R.id.title));
        assertEquals("12 Market Road", text(screen, R.id.address));
        assertEquals("Until 31 December", text(screen, R.id.time));
        // The user is at 31.5, 74.3 and the map below shows the offer at 31.6, 74.3; a difference
        // of 0.1 degree of latitude is about 11.12 km.
        assertEquals("11.12  KM Away", text(screen, R.id.distance));

        View close = offer.findViewById(R.id.btn_close1);
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        // credited at open, then again from the total read at open: one reward in all
        assertEquals(13.0, points(), 0.001);

        press(offer, R.id.btn_likeo);
        press(offer, R.id.detailLay);
        assertEquals("50% off all trainers", dialogText());
        // Dial first asks for CALL_PHONE and then starts a tel: intent for the contact number.
        press(offer, R.id.btn_dial);
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(offer).getLastRequestedPermission().requestedPermissions);
        assertEquals("tel:03001234567", shadowOf(app).getNextStartedActivity().getDataString());
        press(offer, R.id.btn_order1);
        assertEquals("http://rewards-server.example/order/1", shadowOf(app).getNextStartedActivity().getDataString());
        press(offer, R.id.btn_share1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        // The distance row opens the map screen, which shows the offer's coordinates.
        press(offer, R.id.distance_lay);
        MyMainActivity map = open(MyMainActivity.class);
        assertEquals("Offer: 31.60000, 74.30000", text(map.getWindow().getDecorView(), R.id.offerPlace));
        // All six actions were used here, so each counter is 1.
        assertEquals("like 1, detail 1, dial 1, order 1, share 1, map 1", recorded(53));
        close(offer, R.id.btn_close1, "NotiAd/1.png");
    }

    /** The user turns the phone while a pushed screen counts down: the screen made anew counts down to its close. */
    private void turnMidCountdown(Class<? extends Activity> screen, String title, int timer, int close) throws Exception {
        // tap returns the notification's intent, and building the screen straight from it gives a
        // controller that can recreate the activity.
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(screen, tap(title)).setup();
        // Waiting for 4 on the timer puts the rotation in the middle of the countdown.
        waitFor(() -> "4".equals(text(shown.get().getWindow().getDecorView(), timer)));
        // recreate destroys and rebuilds the activity as a rotation does; the new instance must
        // still reach its close button.
        shown.recreate();
        waitFor(() -> shown.get().findViewById(close).getVisibility() == View.VISIBLE);
        shown.get().findViewById(close).performClick();
    }

    @Test
    public void pushedAdAndOfferTurnedMidCountdownStillReachTheirCloseAndTheAdRewardsOnce() throws Exception {
        signIn();
        deliver(push("MyNotiId", "51"));
        deliver(push("MyNotiId", "53", "isOffer", "1", "adUrl", FILES + "offer/1.png", "cost", "3.0",
                "notititle", "Offer"));
        turnMidCountdown(Show.class, "New ad", R.id.timertextad, R.id.btn_close);
        // The total is still 12.5 after the ad screen was rebuilt, so the rotation did not credit
        // the 2.5 a second time.
        assertEquals(12.5, points(), 0.001);
        turnMidCountdown(ShowOffer.class, "Offer", R.id.timertextoffer, R.id.btn_close1);
    }

    @Test
    public void newTokenIsSavedAndHomeSubscribesAndRegistersIt() throws Exception {
        signIn();
        open(MainDrawer.class);
        // Starting the instance-id service once makes it read the current token and store it.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is saved under regId in the ah_firebase prefs.
        assertEquals(token, app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));

        // Home, opened above, registers the token in the background; the fcmreg pref turning 1
        // marks that done.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("fcmreg", 0) == 1);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
        // Exactly one register call is made, carrying uid 7, the id the log-in stored, and the
        // server user then holds the token.
        assertEquals(1, backend.all("register").size());
        assertEquals("7", backend.last("register").str("user_id"));
        assertEquals(token, backend.users().get(0).get("regId"));
    }
}
