/*
 * Checks that the user id handed out by the stub server reaches both a listener registered before
 * init and init's own listener. It also checks that getUserId, getProductId and the stored device
 * field agree with it. The server is started inside the test and stopped in finally, and
 * sdk.server.base is set before init so the SDK contacts this server.
 */
package com.zaltavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zaltavik.analysis.sdk.api.GetUerIdListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The Java API's ids and user info, in a sandbox of its own so the SDK's static state is new.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zaltavik.sdk")
public class ALYAnalysisTest {

    /** A listener registered before init, and init's own listener, hear the id the server handed out; user info follows init. */
    @Test
    public void userIdListenerAndUserInfo() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("sdk.server.base", server.baseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Slot 0 holds the registered listener's result and slot 1 holds init's. A failure
            // writes a prefixed message, so a failed equality check shows the error text.
            String[] heard = new String[2];
            // The listener is registered before init, so it can only hear the id once init has
            // obtained it.
            ALYAnalysis.registGetUserIdListener(new GetUerIdListener() {
                @Override
                public void onSuccess(String userId) {
                    heard[0] = userId;
                }

                @Override
                public void onFail(String errorInfo) {
                    heard[0] = "fail: " + errorInfo;
                }
            });
            ALYAnalysis.init(context, "product-7", "key-7", new ALYAnalysis.TasdkinitializdListener() {
                @Override
                public void onSuccess(String userId) {
                    heard[1] = userId;
                }

                @Override
                public void onFail(String errorInfo) {
                    heard[1] = "fail: " + errorInfo;
                }
            });
            // The loop runs at most 200 rounds, each idling 50 ms of looper time and sleeping 50
            // ms of real time, which is at least 10 seconds in all. It stops as soon as both slots
            // are filled.
            for (int i = 0; i < 200 && (heard[0] == null || heard[1] == null); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }

            // Only the first stored user is read, since this server is fresh. Its line starts with
            // the id, which is cut off at the first space.
            String stored = server.stored("users").get(0);
            assertEquals(stored.substring(0, stored.indexOf(' ')), heard[0]);
            assertEquals(heard[0], heard[1]);
            assertEquals(heard[0], ALYAnalysis.getUserId());
            assertEquals("product-7", ALYAnalysis.getProductId());
            // The stored line carries a device= field that must match the SDK's device id for this
            // context.
            assertTrue(stored.contains("device=" + ALYAnalysis.getDid(context)));
        } finally {
            // The server is stopped and the property cleared even when an assertion fails, so
            // later classes don't reach a dead server.
            server.stop();
            System.clearProperty("sdk.server.base");
        }
    }
}
