package com.zaltavik.duration;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.unity.UPTraceProxy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The foreground time as duration events through the SDK, read back from the stub server.
 * SystemClock.sleep moves Robolectric's clock at once. Own sandbox, as the SDK's state is static.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zaltavik.duration")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DurationReportTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("sdk.server.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("sdk.server.base");
    }

    @Before
    public void init() {
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "app-13", "key-13");
    }

    /** The game's resume and pause give a closing event with the seconds in the foreground. */
    @Test
    public void a_unityResumePause() throws Exception {
        UPTraceProxy.initReport("game-13", "key", "private", "");
        UPTraceProxy.onAppResume();
        SystemClock.sleep(42000);
        UPTraceProxy.onAppPause();
        awaitEvent("TA02", "duration:42\\b", "tick:0", "appId:game-13");
    }

    /** A pause after a second or less sends no closing event; after two seconds it does. */
    @Test
    public void b_intervalThreshold() throws Exception {
        UPTraceProxy.onAppResume();
        SystemClock.sleep(1000);
        UPTraceProxy.onAppPause();
        UPTraceProxy.onAppResume();
        SystemClock.sleep(2000);
        UPTraceProxy.onAppPause();
        awaitEvent("TA02", "duration:2\\b", "tick:0");
        assertFalse(found("TA02", "duration:1\\b", "tick:0"));
    }

    /** Auto duration: foreground time across a switch of screens, under the keys set. */
    @Test
    public void c_autoDuration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ALYAnalysis.openAlyAutoDuration(app);
        ALYAnalysis.setAlyAutoDurationParam("play_time", "secs", "beat", "game");
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        SystemClock.sleep(3000);
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        SystemClock.sleep(4000);
        second.pause().stop();
        awaitEvent("play_time", "secs:7\\b", "beat:0");
        assertFalse(found("play_time", "secs:3\\b", "beat:0"));
    }

    /** Pending main-looper messages are dropped between tests; let them run first. */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            tick();
        }
    }

    /** Uploads wait on the main looper, whose clock only moves when the test moves it. */
    private static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    private static boolean found(String... patterns) {
        for (String event : new ArrayList<>(server.stored("events"))) {
            boolean all = true;
            for (String p : patterns) {
                all &= Pattern.compile(p).matcher(event).find();
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static void awaitEvent(String... patterns) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!found(patterns)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no event matching " + String.join(" ", patterns) + " in "
                        + server.stored("events"));
            }
            tick();
        }
    }
}
