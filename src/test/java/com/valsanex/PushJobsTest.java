/*
 * Tests how the app handles data pushes delivered to its messaging service. Each kind of push
 * stores its media and a database row, posts a notification, and reports receipt to the server.
 * Tapping the notification or pressing OK on its popup opens the same screen. A push whose media
 * cannot be fetched leaves no file, row, notification or popup. Helpers build a push's JSON from
 * defaults overridden by given keys, start the service with it, find posted notifications by their
 * text, tap them, and run the popup service to fetch its overlay window.
 */
package com.valsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.model.NotificationDetails;
import com.valsanex.service.MyFirebaseMessagingService;
import com.valsanex.service.PopupService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * J19 and J23 on a fresh install: pushes as the phone delivers them (server.md §5), their
 * notifications and popups, and the offers list. The push helpers serve PushScreensJobsTest too.
 */
public class PushJobsTest extends PhoneTest {

    /**
     * Base URL for push media. The tests expect the backend to serve files such as ads/1.png and
     * not ads/9.png.
     */
    static final String FILES = "http://rewards-server.example/files/";
    /**
     * The app's private folder, where stored media are checked, for example DATA + "NotiAd/1.png".
     */
    static final String DATA = "/data/data/com.valsanex/";

    /** Process statics: the popup window and the in-process broadcast manager. */
    /** A push's data (all 27 keys), an image ad unless the given keys say otherwise. */
    static String push(String... given) {
        // Default pairs. A given pair with the same key replaces the default but keeps its
        // position, because put on an existing LinkedHashMap key keeps its order, and new keys go
        // at the end. For example, push("adtype", "video") changes only adtype. An odd number of
        // given strings overruns pairs[i + 1].
        String[] kv = {"adUrl", FILES + "ads/1.png", "cost", "2.5", "message", "Fresh from Zesta",
                "title", "Zesta", "disc", "An orange fizzy drink", "notitype", "ad", "adtype", "image",
                "orderUrl", "http://rewards-server.example/order/1", "notititle", "New ad",
                "notidisc", "Watch and earn", "isOffer", "0", "latitude", "31.6", "longitude", "74.3",
                "offerName", "Half price trainers", "offerDetail", "50% off all trainers",
                "offerTime", "Until 31 December", "address", "12 Market Road", "contact", "03001234567",
                "CostumImage", FILES + "logo/1.png", "dialogNoti", "0", "MyNotiId", "41", "separate", "1",
                "cancel", "Later", "okay", "Open", "dialogmsg", "A new ad for you", "dtitle", "Guess & Earn",
                "edate", "2030-12-31"};
        Map<String, String> data = new LinkedHashMap<>();
        for (String[] pairs : new String[][]{kv, given}) {
            for (int i = 0; i < pairs.length; i += 2) {
                data.put(pairs[i], pairs[i + 1]);
            }
        }
        return new JSONObject(data).toString();
    }

    /** The phone's FCM client delivers a data push to the app's messaging service. */
    static void deliver(String data) {
        // The whole push travels as one JSON string under the "data" extra. create and
        // onStartCommand run synchronously on the test thread.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("data", data))
                .create().startCommand(0, 1);
    }

    /** A media host whose downloads break: the first bytes of a longer file, then the connection resets. */
    static String brokenMedia() throws IOException {
        // Port 0 lets the system pick a free port. The socket is bound to loopback only, with a
        // backlog of 10.
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread host = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    // Reads up to 8192 bytes of the request once, without parsing it.
                    s.getInputStream().read(new byte[8192]);
                    // Declares 1000 bytes but sends only 10, so a client that reads the full
                    // length never gets it.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
                    Thread.sleep(200);
                    // Linger on with a zero timeout makes the close send a reset instead of a
                    // normal end of stream. Each connection is served the same way until an
                    // exception ends the thread.
                    s.setSoLinger(true, 0);
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread, so the endless accept loop does not keep the JVM alive.
        host.setDaemon(true);
        host.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** The posted notifications whose text is the given one. */
    static List<Notification> notifications(String text) {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> found = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so the comparison never throws.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                found.add(n);
            }
        }
        return found;
    }

    static Notification notification(String text) {
        // Returns the first notification with that text, or null if there is none.
        return notifications(text).isEmpty() ? null : notifications(text).get(0);
    }

    /** The user taps a notification; returns the screen it asks for (left for open()). */
    static Intent tap(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // Fires the notification's PendingIntent. If no notification has this text, notification()
        // returns null and this line throws.
        notification(text).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Peeks instead of taking, so the intent stays queued for open(). The earlier clear means
        // only starts from this tap are seen.
        return shadowOf(app).peekNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static AdsDatabaseHelper ads() {
        // A new helper on each call, used to query what the app stored.
        return new AdsDatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
    }

    /** The system starts the popup service the push asked for; returns the window it shows. */
    private View popup() {
        // Takes the queued service start and asserts it is for PopupService. If no service was
        // started, start is null and the next line throws.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PopupService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(PopupService.class, start).create().startCommand(0, 1);
        return overlay();
    }

    private View overlay() {
        // The popup window is recognised by containing popOkB. Returning null lets a test check
        // that the popup has closed.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.popOkB) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void eachKindOfPushIsStoredReportedAndNotifiedAndItsPopupOpensTheSameScreen() throws Exception {
        // Each row gives the notification text (sent as notititle), the expected screen class, the
        // media path under DATA, and then the push's override pairs.
        String[][] kinds = {
                // notification text, screen, stored media, then the push's own keys
                {"Image ad", Show.class.getName(), "NotiAd/1.png", "MyNotiId", "41"},
                {"Video ad", ShowVideo2.class.getName(), "NotiAd/2.mp4", "MyNotiId", "42", "adtype", "video",
                        "adUrl", FILES + "ads/3.mp4"},
                {"Offer", ShowOffer.class.getName(), "NotiAd/3.png", "MyNotiId", "43", "isOffer", "1",
                        "adUrl", FILES + "offer/1.png"},
                {"Offers", ResultActivity.class.getName(), "NotiAd/4.png", "MyNotiId", "44", "isOffer", "1",
                        "separate", "0", "adUrl", FILES + "ads/2.png"},
                {"Announcement", MainDrawer.class.getName(), "Announcement/1.png", "MyNotiId", "45",
                        "notitype", "announcement", "adUrl", FILES + "logo/2.png"},
                {"Video announcement", MainDrawer.class.getName(), "AnnVideo/2.mp4", "MyNotiId", "46",
                        "notitype", "announcement", "adtype", "video", "adUrl", FILES + "ads/3.mp4",
                        "CostumImage", FILES + "logo/3.png"},
        };
        for (String[] kind : kinds) {
            List<String> keys = new ArrayList<>(Arrays.asList(kind).subList(3, kind.length));
            // dialogNoti "1" makes every push ask for a popup as well as a notification.
            keys.addAll(Arrays.asList("notititle", kind[0], "dialogNoti", "1"));
            deliver(push(keys.toArray(new String[0])));
            assertTrue(kind[2], new File(DATA + kind[2]).exists());

            Intent screen = tap(kind[0]);
            // Clears the tap's start, so the start checked after OK comes only from the popup.
            shadowOf(app).clearNextStartedActivities();
            assertEquals(kind[1], screen.getComponent().getClassName());
            // The stored row is looked up by this id as text. A missing extra gives 0.
            String random = String.valueOf(screen.getIntExtra("NotiRandomId", 0));
            // Announcements open the drawer at position 4 and are stored as announcements. Every
            // other kind is stored as a notification.
            if (kind[1].equals(MainDrawer.class.getName())) {
                assertEquals(4, screen.getIntExtra("myposition", 0));
                assertEquals(1, ads().getAnnouncementsByNotiId(random).size());
            } else {
                assertEquals(1, ads().getNotificationsByRandom(random).size());
            }

            View popup = popup();
            assertEquals("Guess & Earn", text(popup, R.id.title));
            assertEquals("A new ad for you", text(popup, R.id.durationTitle));
            assertEquals("Later", text(popup, R.id.popCancelB));
            // OK starts the same screen as the tap, closes the overlay and removes the
            // notification.
            popup.findViewById(R.id.popOkB).performClick();
            assertEquals(kind[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertNull(overlay());
            assertNull(notification(kind[0]));
        }
        // Receipts are reported in the background, so the test waits for one per kind. They arrive
        // in delivery order, ids 41 to 46, all with type "Ad", announcements included.
        waitFor(() -> backend.all("updateRecieve").size() == kinds.length);
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(String.valueOf(41 + i), backend.all("updateRecieve").get(i).str("notiId"));
            assertEquals("Ad", backend.all("updateRecieve").get(i).str("notificationtype"));
        }

        // Cancel closes the popup without starting a screen and leaves the notification posted.
        deliver(push("MyNotiId", "47", "notititle", "Later ad", "dialogNoti", "1"));
        View popup = popup();
        popup.findViewById(R.id.popCancelB).performClick();
        assertNull(overlay());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(notification("Later ad"));
    }

    @Test
    public void aPushWhoseMediaTheServerLacksIsNeitherStoredNorNotifiedNorPoppedUp() throws Exception {
        // The first two pushes name media the server lacks, once as an image ad and once as an
        // offer. The third gets a download that breaks partway.
        deliver(push("adUrl", FILES + "ads/9.png", "dialogNoti", "1"));
        deliver(push("adUrl", FILES + "ads/9.png", "dialogNoti", "1", "isOffer", "1"));
        deliver(push("adUrl", brokenMedia() + "1.png", "dialogNoti", "1"));   // its download breaks partway
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(new File(DATA + "NotiAd/1.png").exists());
        assertEquals(0, ads().getMaxNotificationId());
        assertNull(notification("New ad"));
        // Gives any background receipt time to arrive before asserting that none was sent.
        Thread.sleep(300);
        assertTrue(backend.all("updateRecieve").isEmpty());
    }

    @Test
    public void thePopupIsNotRestartedWithoutItsPush() throws Exception {
        deliver(push("dialogNoti", "1"));
        // The service is created without a start intent, then handed the intent the push
        // requested. START_NOT_STICKY means the system does not recreate it after its process is
        // killed.
        PopupService popup = Robolectric.buildService(PopupService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, popup.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1));
    }

    @Test
    public void offersNotificationListsTheOfferNotifications() throws Exception {
        // Push 61 keeps the default separate value "1" and gets its own notification. Push 62,
        // with separate "0", posts the "Offers" notification.
        deliver(push("MyNotiId", "61", "isOffer", "1", "offerName", "Free coffee", "notititle", "Offer"));
        deliver(push("MyNotiId", "62", "isOffer", "1", "separate", "0", "notititle", "Offers"));
        tap("Offers");
        ResultActivity result = open(ResultActivity.class);
        ListAdapter list = ((ListView) result.findViewById(R.id.offer_list)).getAdapter();
        assertEquals(2, list.getCount());
        // Item 0 carries push 62's default offer name, and item 1 carries push 61's.
        assertEquals("Half price trainers", text(list.getView(0, null, null), R.id.offerTxt));
        assertEquals("Free coffee", text(list.getView(1, null, null), R.id.offerTxt));
        assertNull(notification("Offers"));

        // a tap on a listed offer opens that offer's own screen
        list.getView(1, null, null).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowOffer.class.getName(), opened.getComponent().getClassName());
        assertEquals(((NotificationDetails) list.getItem(1)).getNotiRandomId(),
                String.valueOf(opened.getIntExtra("NotiRandomId", 0)));
    }
}
