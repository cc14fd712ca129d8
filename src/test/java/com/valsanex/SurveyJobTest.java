/*
 * Checks that a survey push makes the app fetch the survey, its categories, channels and programs
 * with their images, show a notification and start a popup. It then checks that the user can rate
 * through SelectParam, SelectChannel and SelectProgram until the rating is submitted and credited.
 * Before each test, loggedIn seeds the signed-in state, and after each test survivingStatics
 * clears the survey screens' static fields. surveyPush starts the messaging service with a 27-key
 * payload. The backend's recorded requests, filtered through names, are the main evidence of what
 * the app did.
 */
package com.valsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valsanex.database.SurveyDatabaseHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.model.UserPoints;
import com.valsanex.service.MyFirebaseMessagingService;
import com.valsanex.service.PopupService;
import com.valsanex.survey.SelectChannel;
import com.valsanex.survey.SelectParam;
import com.valsanex.survey.SelectProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import backend.BackendServer;

/**
 * J18: a survey push fetches the survey tree (survey, categories, channels, programs) with its images
 * and offers its popup; the survey list, its categories, channels and program ratings; submit.
 */
public class SurveyJobTest extends PhoneTest {

    /** The state the app leaves after log-in: profile prefs, the points row, the user on the server. */
    @Before
    public void loggedIn() {
        // uid 7 is the id that comes back in the submitted rating; finish 1 is the mark the
        // welcome tests see after log-in.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("finish", 1).putInt("uid", 7)
                .putString("name", "Amna").putString("elimit", "10.0").putString("alimit", "20")
                .putString("todayEarn", "0.0").apply();
        // The local total starts at 42.5, so crediting the survey gives 44.5 after submit.
        UserPoints points = new UserPoints();
        points.setTotalPoint(42.5);
        points.setTodayPoint(0.0);
        new ViewsDatabaseHelper(app, null, null, 1).insertPointsRow(points);
        serverHoldsUser(42.5);
        mountStorage();
    }

    /** A new process: the statics the survey screens and the push service keep. */
    @After
    public void survivingStatics() {
        // Static fields keep their values from one test to the next in the same run; clearing them
        // stops a later test from seeing the survey tree an earlier one loaded.
        SelectParam.surveyDb = null;
        SelectParam.categories = null;
        SelectChannel.channels = null;
        SelectChannel.selectedCategoryIndex = 0;
        SelectProgram.channelPrograms = null;
    }

    /** The push the server sends for a survey, such as the seeded survey 5 (all 27 keys are read). */
    private void surveyPush(String surveyId, String title) throws Exception {
        JSONObject data = new JSONObject();
        String[] keys = {"adUrl", "cost", "message", "title", "disc", "notitype", "adtype", "orderUrl", "notititle",
                "notidisc", "isOffer", "latitude", "longitude", "offerName", "offerDetail", "offerTime", "address",
                "contact", "CostumImage", "dialogNoti", "MyNotiId", "separate", "cancel", "okay", "dialogmsg",
                "dtitle", "edate"};
        // Every key is first set to x so that each of the 27 keys is present; the real values
        // below overwrite some of them.
        for (String key : keys) {
            data.put(key, "x");
        }
        // The survey id travels in address (getprogram's surveyId and the popup's BId both carry
        // it), and MyNotiId 77 comes back as notiId and as nid.
        data.put("adUrl", "http://service.example/files/cat/11.png").put("message", "New survey")
                .put("notititle", title).put("notidisc", "Earn 2 points").put("isOffer", "2")
                .put("offerTime", "1").put("address", surveyId).put("offerDetail", "77").put("dialogNoti", "1")
                .put("MyNotiId", "77").put("cancel", "Later").put("okay", "Go").put("dialogmsg", "Rate and earn")
                .put("dtitle", "Survey").put("edate", "2030-12-31");
        // The payload travels as a JSON string in the data extra, and startCommand hands it to the
        // service once.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("data", data.toString()))
                .create().startCommand(0, 1);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void surveyPushFetchesTheTreeAndTheRatingsAreSubmittedForTheSurveyCost() throws Exception {
        surveyPush("5", "Rate tonight's TV");
        // updateRecieve is the last call in the expected order, so waiting for it waits for the
        // whole fetch.
        waitFor(() -> backend.last("updateRecieve") != null);
        // Order matters: the survey, categories, channels and programs are fetched before the
        // receipt is reported.
        assertEquals(List.of("getsurvey.php", "getcategory.php", "getchannel.php", "getprogram.php",
                "updateRecieve.php"), names(backend.received()));
        assertEquals("5", backend.last("getprogram").str("surveyId"));
        assertEquals("MediaSurvey", backend.last("updateRecieve").str("notificationtype"));
        assertEquals("77", backend.last("updateRecieve").str("notiId"));
        // Category and channel images are saved under the app's data folder, named by id.
        assertTrue(new File("/data/data/com.valsanex/SurveyCategory/11.png").exists());
        assertTrue(new File("/data/data/com.valsanex/SurveyChannel/21.png").exists());
        // The push raises exactly one notification.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());

        // The popup the push asks for, started as the system starts a service.
        Intent popup = shadowOf(app).getNextStartedService();
        // The popup intent names the screen to open and the survey id.
        assertEquals("SelectParam", popup.getStringExtra("intent"));
        assertEquals("5", popup.getStringExtra("BId"));
        // Starting the service by hand stands in for the system start.
        Robolectric.buildService(PopupService.class, popup).create().startCommand(0, 1);
        assertEquals("Rate and earn", text(PopupService.popupView.findViewById(R.id.durationTitle)));

        // The popup's button opens the survey with its question.
        PopupService.popupView.findViewById(R.id.popOkB).performClick();
        // The popup's OK button opened SelectParam for survey 5.
        assertEquals("How do you rate these programs?",
                text(open(SelectParam.class).findViewById(R.id.surveyquestion)));

        // Home, drawer entry 6: the survey is listed, and its row opens it too.
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        drawer.selectItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) drawer.findViewById(R.id.offer_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Evening TV\nHow do you rate these programs?", list.getAdapter().getItem(0));
        // Clears the queue of started activities, so open finds the one started by the list row
        // and not the earlier launch from the popup.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(list).performItemClick(0);
        SelectParam param = open(SelectParam.class);
        assertEquals("How do you rate these programs?", text(param.findViewById(R.id.surveyquestion)));
        ViewGroup rows = (ViewGroup) param.findViewById(R.id.mainlayout);
        assertEquals(1, rows.getChildCount());
        // Submitting with no category chosen only shows a toast.
        tap(param, R.id.button1);
        assertEquals("Make Some Selection", toast());
        // The first child of the first row's frame is the category choice; clicking it selects
        // that category.
        ViewGroup frame = (ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        frame.getChildAt(0).performClick();
        tap(param, R.id.button1);

        SelectChannel channel = open(SelectChannel.class);
        ViewGroup row = (ViewGroup) ((ViewGroup) channel.findViewById(R.id.mainlayout)).getChildAt(0);
        assertEquals("CityTV", text(row.getChildAt(1)));
        // Clicking the row selects the channel before Next.
        row.performClick();
        tap(channel, R.id.button1);

        SelectProgram program = open(SelectProgram.class);
        assertEquals("CityTV", text(program.findViewById(R.id.title)));
        ViewGroup ratings = (ViewGroup) program.findViewById(R.id.mainlayout);
        assertEquals("Family Hour\nBy Sara Malik", text(ratings.getChildAt(0)));
        assertEquals("Finish", text(program.findViewById(R.id.button1)));
        // Finish with an unrated program is refused.
        tap(program, R.id.button1);
        assertEquals("Rate All Program", toast());
        ((RatingBar) ratings.getChildAt(1)).setRating(4f);
        tap(program, R.id.button1);

        // the finishing screen rates no channel: its button, tapped once the dialog is cancelled, does nothing
        SelectProgram last = open(SelectProgram.class);
        ShadowDialog.getLatestDialog().cancel();
        tap(last, R.id.button1);
        // The rating is sent as insert_rate, and home is started after that.
        waitFor(() -> backend.last("insert_rate") != null);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Home opens at position 0.
        assertEquals(0, open(MainDrawer.class).getIntent().getIntExtra("myposition", -1));
        // Exactly one rate record: program 31 rated 4.0 in survey 5, for push 77, by user 7.
        List<Map<String, Object>> rates = backend.records("rate");
        assertEquals(1, rates.size());
        assertEquals("31", rates.get(0).get("program_id"));
        assertEquals("4.0", rates.get(0).get("rate"));
        assertEquals("5", rates.get(0).get("sid"));
        assertEquals("77", rates.get(0).get("nid"));
        assertEquals("7", rates.get(0).get("uid"));
        // 42.5 + 2.0 = 44.5, so the survey's cost was credited once.
        assertEquals(44.5, new ViewsDatabaseHelper(app, null, null, 1).findById(1).getTotalPoint(), 0.001);
        // The finished survey is removed from the local survey database.
        assertTrue(new SurveyDatabaseHelper(app, null, null, 1).getSurveyById("5").isEmpty());
    }

    @Test
    public void eachSurveyNotificationOpensItsOwnSurveyWithItsQuestion() throws Exception {
        // survey 6, with two categories, is pushed after survey 5
        backend.content("survey").add(new HashMap<>(Map.of("sid", "6", "sname", "Radio", "squest",
                "Which shows do you follow?", "sdat", "2024-01-02", "sstats", "1", "siscomplete", "0", "scost", "1.0")));
        // Survey 6 gets two categories, so its first screen lists two rows.
        for (String cid : new String[]{"12", "13"}) {
            backend.content("category").add(new HashMap<>(Map.of("cid", cid, "cpath",
                    "http://service.example/files/cat/11.png", "ctitl", "Music", "csurvyid", "6", "cisselect", "0")));
        }
        // Channel 22 belongs to category 12, and program 32 to channel 22.
        backend.content("channel").add(new HashMap<>(Map.of("chid", "22", "chimgpath",
                "http://service.example/files/ch/21.png", "chtitl", "FM1", "chcatid", "12", "chisselect", "0")));
        backend.content("program").add(new HashMap<>(Map.of("pid", "32", "progname", "Top Ten", "phostnam", "Ali",
                "pchid", "22", "prat", "0")));
        surveyPush("5", "Rate tonight's TV");
        // Each push is awaited before the next, so the two fetches do not overlap and each ends in
        // one receipt.
        waitFor(() -> backend.all("updateRecieve").size() == 1);
        surveyPush("6", "Rate the radio");
        waitFor(() -> backend.all("updateRecieve").size() == 2);

        String[][] expected = {{"Rate tonight's TV", "How do you rate these programs?", "1"},
                {"Rate the radio", "Which shows do you follow?", "2"}};
        // Each notification, tapped by its title, opens its own survey: the question and the row
        // count differ, 1 row for survey 5 and 2 for survey 6.
        for (String[] survey : expected) {
            PushJobsTest.tap(survey[0]);
            SelectParam param = open(SelectParam.class);
            assertEquals(survey[1], text(param.findViewById(R.id.surveyquestion)));
            assertEquals(Integer.parseInt(survey[2]),
                    ((ViewGroup) param.findViewById(R.id.mainlayout)).getChildCount());
        }
    }

    /** The endpoints called, in order, without the media files. */
    private static List<String> names(List<BackendServer.Received> received) {
        // Drops requests whose path starts with /files/, which are the image downloads, and keeps
        // the endpoint names in arrival order.
        return received.stream().filter(r -> !r.path.startsWith("/files/")).map(r -> r.name)
                .collect(Collectors.toList());
    }
}
