/*
 * Sets up and tears down the simulated phone around each Robolectric job test. Before a test it
 * deletes the app's data folder recursively, starts and resets the backend server, and keeps the
 * application. After a test it drains the main looper and the AsyncTask pool, then clears
 * process-wide statics, some of them by reflection. Subclasses use the helpers to seed a server
 * user, mount external storage, open the activity the app last started, read the latest toast and
 * poll for a condition.
 */
package com.valsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.valsanex.app.AnalyticsTrackers;
import com.valsanex.app.PermissionHelper;
import com.valsanex.game.PlayActivity;
import com.valsanex.game.ShowAd;
import com.valsanex.home.HomeFragment;
import com.valsanex.service.PopupService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * What the phone does around each job test: a fresh install (the app's own folder cleared), the
 * backend stand-in answering, and a new process afterwards (the statics a process keeps, reset).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    /**
     * Subclasses seed this server and read back what the app sent it, for example through
     * all("updateRecieve").
     */
    protected BackendServer backend;
    protected Application app;

    @Before
    public void freshInstall() {
        // Runs first so the app starts with no databases or files left by an earlier test.
        clearAppFolder();
        backend = BackendServer.start();
        // Reset comes right after start, so each test begins from the server's reset state.
        backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The process ends: its background tasks finish while this test's databases are open, then the
     * statics a new process would not have are reset.
     */
    @After
    public void endProcess() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops once the pool has looked idle on three passes in a row, or after 200 passes (about
        // 4 seconds of 20 ms sleeps). A busy pass sets the count back to zero, so a task queued by
        // a looper callback still gets waited for. For example, the passes idle, idle, busy, idle,
        // idle, idle end the loop on pass 6.
        for (int idle = 0, i = 0; idle < 3 && i < 200; i++) {
            // Running the main looper lets AsyncTask completion callbacks run, and those may queue
            // further tasks.
            shadowOf(Looper.getMainLooper()).idle();
            idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? idle + 1 : 0;
            Thread.sleep(20);
        }
        // The timer is static, so it outlives the test unless it is cancelled here.
        if (HomeFragment.refreshTimer != null) {
            HomeFragment.refreshTimer.cancel();
        }
        // Reflection is needed because these singleton fields are not public. Nulling them means
        // the next test's first use builds new instances.
        setStatic(AnalyticsTrackers.class, "instance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        PermissionHelper.allGranted = false;
        Launcher.defaultPrefs = null;
        AppUtils.downloadSkipped = AppUtils.surveyLoaded = AppUtils.categoryLoaded = false;
        AppUtils.channelLoaded = AppUtils.programLoaded = false;
        AppUtils.statsUploading = 0;
        PopupService.popupView = null;
        PopupService.windowManager = null;
        ShowAd.isPaused = ShowAd.gameIdStored = ShowAd.rewardGiven = false;
        ShowAd.currentAd = null;
        PlayActivity.won = false;
    }

    /**
     * Passing null as the receiver works only for static fields. A wrong name throws
     * NoSuchFieldException and fails the teardown.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The user the server already holds: 923001234567, password "secret", with these points. */
    protected void serverHoldsUser(double points) {
        // Alternating key and value pairs, so the array must have an even length or kv[i + 1]
        // overruns it. Types are kept as written: user_id and Age are Long, c_point is the given
        // double, and the rest are strings.
        Object[] kv = {"user_id", 7L, "user_contact", "923001234567", "password", "secret", "c_point", points,
                "user_name", "Amna", "ref_point", "3", "Gender", "Female", "user_email", "amna@mail.com",
                "city", "Lahore", "Age", 1990L, "address", "1 Mall Road", "ref_code", "REF7",
                "created_on", "2026-01-01 10:00:00", "cost", "10.0", "limit", "20"};
        // LinkedHashMap keeps the pairs in the order they are listed.
        Map<String, Object> user = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            user.put((String) kv[i], kv[i + 1]);
        }
        backend.users().add(user);
    }

    /** The phone's part: external storage mounted, with free space. */
    protected void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 total, free and available blocks for the external storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    static void clearAppFolder() {
        // The same folder as PushJobsTest.DATA, where the app keeps its stored media and
        // databases.
        delete(new File("/data/data/com.valsanex"));
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that is not empty. If the path
     * is missing, listFiles returns null and delete returns false, and both are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The screen the app asked for last, opened as the phone does. */
    protected <T extends Activity> T open(Class<T> screen) {
        Intent intent;
        // Skips started intents that have no component and takes the first one that names a class.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        // Clears any remaining starts, so later checks see only activities started after this
        // call.
        shadowOf(app).clearNextStartedActivities();
        // If no activity with a component was started, the comparison is against null and the
        // assertion fails.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, with the started intent as
        // its intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected String toast() {
        // Idling first lets a toast posted through the main handler appear before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 seconds). The looper runs before each
        // check, so callbacks from background work get to complete. If the condition never holds,
        // the test fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
