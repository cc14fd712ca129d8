/*
 * Drives the drawer and each screen it opens through Robolectric, from a logged-in state that
 * @Before sets up: the user on the server, profile preferences, a local points row and mounted
 * storage. startDrawer runs Launcher's first launch and waits for its sync before opening
 * MainDrawer. The helpers then tap drawer rows with synthetic touches, read the fragment in
 * container_body, and read or tap rows of the offer_list ListView, which the account, FAQ, tips
 * and announcement screens all use. The backend fixture from PhoneTest serves the content and
 * records each request, so tests check both what the screens show and what the app sent. After
 * each test, ShowAnnouncementVideo's static playback fields are reset.
 */
package com.valsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.valsanex.announcement.ShowAnnouncementImage;
import com.valsanex.announcement.ShowAnnouncementVideo;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.dialog.ContactDialog;
import com.valsanex.home.AccountFragment;
import com.valsanex.home.AnnouncementFragment;
import com.valsanex.home.FaqFragment;
import com.valsanex.home.FaqFragment2;
import com.valsanex.home.HomeFragment;
import com.valsanex.home.ProfileFragment;
import com.valsanex.home.SurveyFragment;
import com.valsanex.model.OrderItem;
import com.valsanex.model.UserPoints;
import com.valsanex.service.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * J11-J17: the drawer and its screens (account and offers, profile, FAQ, tips, announcements,
 * contact), each from MainDrawer as Launcher starts it for a registered user.
 */
public class DrawerJobsTest extends PhoneTest {

    /**
     * The MainDrawer that tapEntry and shown act on. startDrawer sets it, and tests set it again
     * whenever they return to a newly opened MainDrawer, as after closing or trashing an
     * announcement, so the helpers never act on a stale activity.
     */
    private MainDrawer drawer;

    /** The state the app leaves after log-in: profile prefs, the points row, the user on the server. */
    @Before
    public void loggedIn() {
        // The server copy of the user holds 150.0 points, the same total as the local points row
        // written below, so the account screen shows 150.0 whichever copy it reads.
        serverHoldsUser(150.0);
        // Writes the keys log-in leaves behind. uid 7 is the id the update and contact requests
        // are later checked for, refcode REF7 appears in the share text and referral text, and
        // refpoint 3 is the referral points the account screen shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("finish", 1).putInt("uid", 7)
                .putString("name", "Amna").putString("usernumber", "923001234567").putString("password", "secret")
                .putString("email", "amna@mail.com").putString("address", "1 Mall Road")
                .putString("gender", "Female").putString("created_on", "2026-01-01 10:00:00")
                .putString("refcode", "REF7").putString("refpoint", "3").putString("elimit", "10.0")
                .putString("alimit", "20").putString("todayEarn", "0.0").apply();
        // Builds the local points row with 150.0 total and 0.0 earned today, then stores it
        // through ViewsDatabaseHelper.
        UserPoints points = new UserPoints();
        points.setTotalPoint(150.0);
        points.setTodayPoint(0.0);
        new ViewsDatabaseHelper(app, null, null, 1).insertPointsRow(points);
        // Storage is mounted so synced media such as Offer/1.png can be written. One test unmounts
        // it again after this step to make the sponsor download fail.
        mountStorage();
    }

    @After
    public void survivingStatics() {
        // These statics outlive the activity that set them. Zeroing the seconds left, the saved
        // position and the paused flag stops a video left mid-countdown in one test from carrying
        // into the next.
        ShowAnnouncementVideo.secondsLeft = 0;
        ShowAnnouncementVideo.savedPosition = 0;
        ShowAnnouncementVideo.paused = false;
    }

    /** Launcher's first run after log-in: limits and follow-us synced, then the drawer at Home. */
    private void startDrawer() throws Exception {
        // Runs Launcher's first launch. The wait holds until the sync has stored all four
        // follow-us links and the "torefer" preference, so the drawer opens with the synced data
        // already in place.
        Robolectric.buildActivity(Launcher.class).setup();
        waitFor(() -> new AdsDatabaseHelper(app, null, null, 1).getAllFollowUs().size() == 4
                && PreferenceManager.getDefaultSharedPreferences(app).contains("torefer"));
        drawer = open(MainDrawer.class);
        // Home's first ads fetch holds the screen under its loading dialog until it ends.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void idle() {
        // Runs every task queued on the main looper, so posted UI work such as fragment commits or
        // adapter binding is done before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user opens the drawer and taps entry n. */
    private void tapEntry(int n) {
        ((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Scrolling, then idling, gets row n laid out. Without this,
        // findViewHolderForAdapterPosition can return null for a row that is off screen.
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.drawerList);
        list.scrollToPosition(n);
        idle();
        View row = list.findViewHolderForAdapterPosition(n).itemView;
        // The centre of the row in the list's own coordinates, because getLeft and getTop are
        // relative to the parent. For example, a row with top 120 and height 48 gives y = 144.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN followed 50 ms later by an UP at the same point is delivered as one tap, not a
        // drag. The final idle lets the screen change or dialog that the tap posts complete.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private Fragment shown() {
        // Idling first commits any fragment transaction the last tap queued, so findFragmentById
        // returns the new screen and not the one it replaced.
        idle();
        return drawer.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private String text(View shown) {
        return ((TextView) shown).getText().toString();
    }

    private void type(View box, String text) {
        ((EditText) box).setText(text);
    }

    /** Taps row n of the list on screen. */
    private void tapRow(View root, int n) {
        ListView list = (ListView) root.findViewById(R.id.offer_list);
        // Inflates a fresh row with no recycled view and clicks it as position n with id n. Idling
        // then runs whatever the click posted, such as starting the next activity.
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        idle();
    }

    /** The text row n of the list on screen shows. */
    private String row(View root, int n) {
        ListView list = (ListView) root.findViewById(R.id.offer_list);
        // Reads the offerTxt label of a freshly bound row view, so it works even for rows that are
        // not on screen.
        return text(list.getAdapter().getView(n, null, list).findViewById(R.id.offerTxt));
    }

    private int rows(View root) {
        return ((ListView) root.findViewById(R.id.offer_list)).getAdapter().getCount();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndTheHeaderIconsAndShareWork() throws Exception {
        startDrawer();
        assertEquals("Amna", text(drawer.findViewById(R.id.name)));
        assertTrue(shown() instanceof HomeFragment);

        // Indexed by drawer position: entry n is expected to show screens[n].
        Class<?>[] screens = {HomeFragment.class, AccountFragment.class, ProfileFragment.class, FaqFragment.class,
                AnnouncementFragment.class, FaqFragment2.class, SurveyFragment.class};
        // Tapping 1 to 6 and then 0 changes the screen on every tap and ends back at Home. waitFor
        // is used because a swap can finish only after later looper work.
        for (int n : new int[]{1, 2, 3, 4, 5, 6, 0}) {
            tapEntry(n);
            final Class<?> screen = screens[n];
            waitFor(() -> screen.isInstance(shown()));
        }
        // Entry 7 changes no fragment. It shows the contact dialog, which is dismissed so later
        // steps start from the bare drawer.
        tapEntry(7);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ContactDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Clears the activities queued during launch, so each getNextStartedActivity below returns
        // the intent from the icon just clicked.
        shadowOf(app).clearNextStartedActivities();
        // The icons are in the same order as the follow_us records. Icon i must open the i-th
        // record's "Followus" address as an ACTION_VIEW.
        int[] icons = {R.id.facebook, R.id.googleplus, R.id.linkedin, R.id.twitter};
        for (int i = 0; i < icons.length; i++) {
            drawer.findViewById(icons[i]).performClick();
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(backend.content("follow_us").get(i).get("Followus"), view.getDataString());
        }

        // clickMenuItem returns true only when the activity handled the share item.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The app starts a chooser, and the SEND intent it wraps is carried in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the user's refcode, REF7, from the preferences.
        assertEquals("Download, Install & Earn https://play.google.com/store/apps/details?id=com.valsanex&referrer=REF7",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void accountListsTheServersOffersAndRedeemsWhenThePointsReachTheAmount() throws Exception {
        // Adds a copy of offer 1 with its own id, name and a 500-point amount. At 150 points, the
        // 100-point offer can be redeemed and this one cannot.
        Map<String, Object> dear = new LinkedHashMap<>(backend.content("offers").get(0));
        dear.put("o_id", "2");
        dear.put("o_name", "Cinema ticket");
        dear.put("o_amount", "500");
        backend.content("offers").add(dear);
        startDrawer();
        // The sync that runs while the drawer starts has stored offer 1's image under the app's
        // Offer directory.
        assertTrue(new File("/data/data/com.valsanex/Offer/1.png").exists());

        tapEntry(1);
        View account = shown().getView();
        assertEquals("Points: 150.0", text(account.findViewById(R.id.tv_points)));
        assertEquals("Referral code: REF7\nPeople referred: 0 of 10\nReferral points: 3\n",
                text(account.findViewById(R.id.tv_referral)));
        assertEquals("Mobile top-up - 100 points", row(account, 0));
        assertEquals("Cinema ticket - 500 points", row(account, 1));

        // 150 is at least 100, so Avail on the first offer opens OfferRedeem, and its back button
        // returns to OfferList.
        tapRow(account, 0);
        ShowOfferImage offer = open(ShowOfferImage.class);
        assertNotNull(((ImageView) offer.findViewById(R.id.myimage)).getBackground());
        offer.findViewById(R.id.mybuttonavail).performClick();
        OfferRedeem redeem = open(OfferRedeem.class);
        redeem.findViewById(R.id.btn_back).performClick();
        OfferList offers = open(OfferList.class);

        // OfferList's content root holds the same offer_list id, so the row helpers work on it
        // too.
        tapRow(offers.findViewById(android.R.id.content), 1);
        offer = open(ShowOfferImage.class);
        offer.findViewById(R.id.mybuttonavail).performClick();
        // Worked example of the shortfall: 500 − 150 = 350. peekNextStartedActivity then confirms
        // no screen was started, without removing anything from the queue.
        assertEquals("Earn 350 more to redeem this offer", toast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        offer.onBackPressed();
        open(OfferList.class);
    }

    /** Offer 1 as an earlier sync stored it, with this image address. */
    private void offerStoredEarlier(String image) {
        // Copies the server's offer 1 and changes only its image address. The Gson round trip
        // turns the map into an OrderItem with the same field names, which is stored as if an
        // earlier sync had saved it.
        Map<String, Object> offer = new LinkedHashMap<>(backend.content("offers").get(0));
        offer.put("o_image", image);
        AccountFragment.offerDatabase.insertOffer(new Gson().fromJson(new Gson().toJson(offer), OrderItem.class));
    }

    @Test
    public void anOfferImageTheServerChangedReplacesTheOldFile() throws Exception {
        // The stored address differs from the server's, and a 3-byte file already sits where the
        // image is kept. The synced file having the server file's length shows the download
        // replaced it rather than skipping it because it existed.
        offerStoredEarlier("http://rewards-server.example/files/offer/old.png");
        File image = new File("/data/data/com.valsanex/Offer/1.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        startDrawer();
        assertEquals(new File("stubs/backend/files/offer/1.png").length(), image.length());
    }

    @Test
    public void aStoredOfferIsUpdatedAfterTheSponsorDownloadFindsNoStorage() throws Exception {
        // Here the stored image address matches the server's, and only the amount changes, from
        // 100 to 120.
        offerStoredEarlier((String) backend.content("offers").get(0).get("o_image"));
        backend.content("offers").get(0).put("o_amount", "120");
        // no storage mounted: the sponsor's download, which comes before the offers, finds no space
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        startDrawer();
        tapEntry(1);
        // The new 120 amount is shown, so the offer update ran even though the earlier sponsor
        // download found no storage.
        assertEquals("Mobile top-up - 120 points", row(shown().getView(), 0));
    }

    @Test
    public void aFollowUsIconWithoutASyncedLinkOpensNothing() throws Exception {
        // Drops the fourth follow_us record, which in the icon order checked above is twitter's.
        backend.content("follow_us").remove(3);
        Robolectric.buildActivity(Launcher.class).setup();
        // startDrawer cannot be used here because it waits for four links. This waits for the
        // three the server now holds.
        waitFor(() -> new AdsDatabaseHelper(app, null, null, 1).getAllFollowUs().size() == 3);
        drawer = open(MainDrawer.class);
        shadowOf(app).clearNextStartedActivities();
        drawer.findViewById(R.id.twitter).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void profileUpdateIsSentKeptAndShownOrRefusedWithTryLater() throws Exception {
        startDrawer();
        tapEntry(2);
        View profile = shown().getView();
        assertEquals("Amna", text(profile.findViewById(R.id.tv_pro_name)));
        // The password is shown masked.
        assertTrue(((TextView) profile.findViewById(R.id.tv_pro_password)).getTransformationMethod()
                instanceof PasswordTransformationMethod);
        profile.findViewById(R.id.btn_edit_profile).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.et_pro_name).getVisibility());
        type(profile.findViewById(R.id.et_pro_name), "Amna Khan");
        type(profile.findViewById(R.id.et_pro_address), "9 Canal Road");
        profile.findViewById(R.id.btn_update).performClick();
        // The update goes over the network, so this waits until both the saved name and the label
        // show it before checking the request.
        waitFor(() -> "Amna Khan".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("name", ""))
                && "Amna Khan".equals(text(profile.findViewById(R.id.tv_pro_name))));
        // backend.last returns the most recent update_user request, which must carry uid 7 and the
        // new address.
        BackendServer.Received sent = backend.last("update_user");
        assertEquals("7", sent.str("uid"));
        assertEquals("9 Canal Road", sent.str("address"));
        assertEquals("Amna Khan", backend.users().get(0).get("user_name"));
        assertEquals("9 Canal Road", PreferenceManager.getDefaultSharedPreferences(app).getString("address", ""));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_pro_name).getVisibility());
        assertEquals("Amna Khan", text(profile.findViewById(R.id.tv_pro_name)));
        assertEquals("9 Canal Road", text(profile.findViewById(R.id.tv_pro_address)));

        // With no users on the server, the next update cannot be applied, and the app answers "Try
        // Later."
        backend.users().clear();
        profile.findViewById(R.id.btn_edit_profile).performClick();
        type(profile.findViewById(R.id.et_pro_name), "Someone Else");
        profile.findViewById(R.id.btn_update).performClick();
        waitFor(() -> "Try Later.".equals(toast()));
        // A refused update leaves the saved name as it was.
        assertEquals("Amna Khan", PreferenceManager.getDefaultSharedPreferences(app).getString("name", ""));
    }

    @Test
    public void faqIsSyncedAndListedAndOfflineTheStoredOnesAreListed() throws Exception {
        startDrawer();
        tapEntry(3);
        waitFor(() -> shown() instanceof FaqFragment);
        // Two FAQs come from the server, each row showing the question, a blank line, then the
        // answer.
        assertEquals(2, rows(shown().getView()));
        assertEquals("How do I earn points?\n\nWatch an ad, then guess the brand it shows.", row(shown().getView(), 0));

        Fragment online = shown();
        // A null active network makes the device offline for the next tap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapEntry(3);
        // Tapping entry 3 again builds a new fragment instance. Its second row still shows a
        // stored FAQ.
        assertNotSame(online, shown());
        assertEquals("When are my points saved?\n\nTap Save earnings while you are online.", row(shown().getView(), 1));
        // The server saw one get_faq request in total, so the offline list came from the FAQs
        // stored by the first visit.
        assertEquals(1, backend.all("get_faq").size());
    }

    @Test
    public void tipsAreSyncedAndListedOrTryAgainWhenThereAreNone() throws Exception {
        // Keeps a copy of the tips and empties the server's list, so the first visit finds none.
        List<Map<String, Object>> tips = new ArrayList<>(backend.content("tog"));
        backend.content("tog").clear();
        startDrawer();
        tapEntry(5);
        waitFor(() -> shown() instanceof FaqFragment2);
        Fragment none = shown();
        assertEquals("Try Again", text(none.getView().findViewById(R.id.tv_nothing)));
        assertEquals(View.VISIBLE, none.getView().findViewById(R.id.tv_nothing).getVisibility());

        // Restores the two tips. The second visit fetches again, which makes two get_tog requests,
        // and lists them.
        backend.content("tog").addAll(tips);
        tapEntry(5);
        waitFor(() -> shown() != none);
        assertEquals(2, backend.all("get_tog").size());
        assertEquals(2, rows(shown().getView()));
        assertEquals("Fair play", row(shown().getView(), 0));
        assertEquals("Surveys", row(shown().getView(), 1));
    }

    /** The push the server sends for an announcement (server.md 5: all 27 keys). */
    private void announcementPush(String adtype, String adUrl, String image, String title, String text)
            throws Exception {
        JSONObject data = new JSONObject();
        // Sets 16 keys to filler. The 11 set below bring the total to the 27 the push carries.
        for (String key : new String[]{"cost", "message", "orderUrl", "notidisc", "latitude", "longitude",
                "offerName", "offerDetail", "offerTime", "address", "contact", "separate", "cancel", "okay",
                "dialogmsg", "dtitle"}) {
            data.put(key, "x");
        }
        data.put("isOffer", "0").put("notitype", "announcement").put("adtype", adtype).put("adUrl", adUrl)
                .put("CostumImage", image).put("title", title).put("disc", text).put("notititle", title)
                .put("dialogNoti", "0").put("MyNotiId", "31").put("edate", "2030-12-31");
        // Counting the updateRecieve requests first lets the wait detect the one new request this
        // push causes.
        int before = backend.all("updateRecieve").size();
        // Delivers the push by starting the messaging service with the JSON in its "data" extra.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("data", data.toString()))
                .create().startCommand(0, 1);
        waitFor(() -> backend.all("updateRecieve").size() > before);
    }

    @Test
    public void pushedAnnouncementsAreListedShownPlayedClosedAndTrashed() throws Exception {
        startDrawer();
        String files = "http://app-server.example/files/ads/";
        // An image announcement whose picture is at adUrl. The video one below keeps its video at
        // adUrl and its picture in CostumImage.
        announcementPush("image", files + "1.png", "x", "Sale week", "Half price all week.");
        announcementPush("video", files + "3.mp4", files + "2.png", "New phone", "See it in action.");
        tapEntry(4);
        View list = shown().getView();
        // Each row shows the title, then the date it arrived in dd-MM-yyyy.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(2, rows(list));
        assertEquals("Sale week\n" + today, row(list, 0));

        tapRow(list, 0);
        ShowAnnouncementImage shown = open(ShowAnnouncementImage.class);
        assertEquals("Sale week", text(shown.findViewById(R.id.title)));
        assertEquals("Half price all week.", text(shown.findViewById(R.id.detail)));
        assertNotNull(shown.findViewById(R.id.myimage).getBackground());
        // Close returns to MainDrawer, which still shows the announcement list.
        shown.findViewById(R.id.close).performClick();
        drawer = open(MainDrawer.class);
        assertTrue(shown() instanceof AnnouncementFragment);

        tapRow(shown().getView(), 1);
        shown = open(ShowAnnouncementImage.class);
        assertEquals("New phone", text(shown.findViewById(R.id.title)));
        // Tapping the picture of a video announcement opens the video, played from its local copy
        // under AnnVideo.
        shown.findViewById(R.id.myimage).performClick();
        ShowAnnouncementVideo video = open(ShowAnnouncementVideo.class);
        VideoView player = (VideoView) video.findViewById(R.id.videoView);
        assertEquals("/data/data/com.valsanex/AnnVideo/2.mp4", shadowOf(player).getVideoURIString());
        // A 1000 ms duration makes the countdown show "Sec: 1". Completion then returns to the
        // announcement screen.
        shadowOf(player).setDuration(1000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        waitFor(() -> "Sec: 1".equals(text(video.findViewById(R.id.editText1))));
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        shown = open(ShowAnnouncementImage.class);
        assertEquals("See it in action.", text(shown.findViewById(R.id.detail)));
        // a video left before its countdown ends, then another opened: its own length, from the start
        shown.findViewById(R.id.myimage).performClick();
        // Built through a controller, not open, so the test can pause, stop and destroy this
        // screen itself.
        ActivityController<ShowAnnouncementVideo> left = Robolectric.buildActivity(ShowAnnouncementVideo.class,
                shadowOf(app).getNextStartedActivity()).setup();
        VideoView leftPlayer = (VideoView) left.get().findViewById(R.id.videoView);
        // A 5000 ms video shows "Sec: 5". It is then moved to 1000 ms and left before its
        // countdown ends.
        shadowOf(leftPlayer).setDuration(5000);
        shadowOf(leftPlayer).getOnPreparedListener().onPrepared(null);
        leftPlayer.seekTo(1000);
        waitFor(() -> "Sec: 5".equals(text(left.get().findViewById(R.id.editText1))));
        left.get().onBackPressed();
        left.pause().stop().destroy();
        open(ShowAnnouncementImage.class).findViewById(R.id.myimage).performClick();
        ShowAnnouncementVideo next = open(ShowAnnouncementVideo.class);
        VideoView nextPlayer = (VideoView) next.findViewById(R.id.videoView);
        // The next video, 2000 ms long, starts at position 0 and counts "Sec: 2", so neither the
        // 1000 ms position nor the 5-second count of the one left carries over.
        shadowOf(nextPlayer).setDuration(2000);
        shadowOf(nextPlayer).getOnPreparedListener().onPrepared(null);
        assertEquals(0, nextPlayer.getCurrentPosition());
        waitFor(() -> text(next.findViewById(R.id.editText1)).startsWith("Sec"));
        assertEquals("Sec: 2", text(next.findViewById(R.id.editText1)));
        next.onBackPressed();
        shown = open(ShowAnnouncementImage.class);

        // Trashing the video announcement leaves one row. Its picture and video files are deleted,
        // and the other announcement's picture stays.
        shown.findViewById(R.id.trash).performClick();
        drawer = open(MainDrawer.class);
        assertEquals(1, rows(shown().getView()));
        assertEquals("Sale week\n" + today, row(shown().getView(), 0));
        assertFalse(new File("/data/data/com.valsanex/Announcement/2.png").exists());
        assertFalse(new File("/data/data/com.valsanex/AnnVideo/2.mp4").exists());
        assertTrue(new File("/data/data/com.valsanex/Announcement/1.png").exists());
    }

    @Test
    public void contactMessageIsSentOrAShortOneRefused() throws Exception {
        startDrawer();
        tapEntry(7);
        Dialog contact = ShadowDialog.getLatestDialog();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network so it can be restored once the offline case is done.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        type(contact.findViewById(R.id.et_box), "My points were not saved.");
        contact.findViewById(R.id.btn_send).performClick();
        // Offline, Send puts "Internet Required" in the label. After 2 s of looper time it reverts
        // to the usual contact text.
        assertEquals("Internet Required", text(contact.findViewById(R.id.tv_send)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.txtcontact), text(contact.findViewById(R.id.tv_send)));
        shadowOf(network).setActiveNetworkInfo(online);

        // The five-letter "Hello" is refused as too short, while the 25-character message below is
        // sent.
        type(contact.findViewById(R.id.et_box), "Hello");
        contact.findViewById(R.id.btn_send).performClick();
        assertEquals("Please Write Some Text!", toast());

        type(contact.findViewById(R.id.et_box), "My points were not saved.");
        contact.findViewById(R.id.btn_send).performClick();
        // The dialog closes on success, and its label shows the confirmation.
        waitFor(() -> !contact.isShowing());
        assertEquals("Message send successfully", text(contact.findViewById(R.id.tv_send)));
        BackendServer.Received sent = backend.last("sendContactMessage");
        assertEquals("7", sent.str("id"));
        assertEquals("Amna", sent.str("name"));
        assertEquals("amna@mail.com", sent.str("email"));
        assertEquals("My points were not saved.", sent.str("message"));
        // Exactly one request was sent, so the offline attempt and the short attempt sent nothing.
        assertEquals(1, backend.all("sendContactMessage").size());
    }
}
