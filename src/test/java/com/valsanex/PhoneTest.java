package com.valsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valsanex.app.AnalyticsTrackers;
import com.valsanex.app.PermissionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * What the phone does around each job test: a fresh install (the app's own folder cleared), the
 * backend stand-in answering, and a new process afterwards (the statics a process keeps, reset).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void freshInstall() {
        clearAppFolder();
        backend = BackendServer.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void endProcess() throws Exception {
        Field instance = AnalyticsTrackers.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PermissionHelper.allGranted = false;
    }

    static void clearAppFolder() {
        delete(new File("/data/data/com.valsanex"));
    }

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
        Intent intent, opened = null;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                opened = intent;
            }
        }
        assertEquals(screen.getName(), opened == null ? null : opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    protected String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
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
