/*
 * Checks SdkApi start-up and id handling against a local stub server. The class setup starts the
 * server and points the SDK at it through the sdk.server.base system property, which the teardown
 * clears. b_ids depends on the user id that a successful a_init leaves in the SDK's static state,
 * and the name-ascending method order makes a_init run first. The init helper advances
 * Robolectric's main looper while it polls, so callbacks posted there can run.
 */
package com.zaltavik.analysis.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;

import java.time.Duration;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import stubserver.StubServer;

/**
 * Start-up and ids through SdkApi, against the stub server. The SDK's state
 * is static, so the tests run in order in a sandbox of their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zaltavik.analysis.sdk.api")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkApiTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        // The property is set before any test calls into the SDK, so every request in this class
        // goes to this server.
        System.setProperty("sdk.server.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // The property is cleared so later test classes in the same JVM don't pick up the address
        // of a server that is now stopped.
        System.clearProperty("sdk.server.base");
    }

    /**
     * Server down, the listener hears why; then the server's user id, also from getUserId. An
     * A/B request made before init doesn't throw.
     */
    @Test
    public void a_init() throws Exception {
        // The call is made before any init, with empty callbacks. The test passes this step only
        // if the call returns without throwing.
        SdkApi.getAbTestData("player-1", new UserAbTestDataListener() {
            public void onSuccess(String result) { }
            public void onFail(String error) { }
        });
        Context context = RuntimeEnvironment.getApplication();
        // While the server fails, init must report false with a non-empty message.
        server.setFailing(true);
        String[] fail = init(context);
        assertEquals("false", fail[0]);
        assertFalse(fail[1].isEmpty());

        // Init is repeated on the same context and must now succeed, so an earlier failed init
        // does not block a retry.
        server.setFailing(false);
        String[] ok = init(context);
        assertEquals("true", ok[0]);
        assertEquals(ok[1], SdkApi.getUserId());
        // Stored user lines begin with the id and a space. Matching with the trailing space keeps
        // a longer id with the same start from matching.
        assertTrue(server.stored("users").stream().anyMatch(u -> u.startsWith(ok[1] + " ")));
        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        // The install time sent to /userRegister must equal the package's firstInstallTime written
        // as a decimal string.
        assertEquals(String.valueOf(installed), server.received("/userRegister").get(ParamKeys.KEY_INSTALL_TIME));
        assertTrue(AnalysisController.getInstance().isInitialized());
    }

    /** User-id listeners, customer id and the extra map. */
    @Test
    public void b_ids() {
        // A one-element array lets the anonymous listener hand its result back to the test.
        String[] heard = new String[1];
        SdkApi.registGetUserIdListener(new GetUerIdListener() {
            public void onSuccess(String userId) { heard[0] = userId; }
            public void onFail(String message) { heard[0] = "fail " + message; }
        });
        // No looper idling happens between registering and this check. A listener registered after
        // init must therefore be called at once with the current id.
        assertEquals(SdkApi.getUserId(), heard[0]);
        SdkApi.setCustomerId("cust-7");
        // An empty customer id must leave the earlier one in place, as the next assertion checks.
        SdkApi.setCustomerId("");
        assertEquals("cust-7", SdkApi.getCustomerId());
        SdkApi.setExtra(Collections.singletonMap("k", "v"));
        assertEquals("v", SdkApi.getExtraMap().get("k"));
        SdkApi.clearExtra();
        assertTrue(SdkApi.getExtraMap().isEmpty());
    }

    /** Starts the SDK and waits for the outcome: {success, message}. */
    private static String[] init(Context context) throws Exception {
        // result[0] stays null until the listener fires, and the loop uses it as its exit signal.
        // The message is stored first, so it is already set when success becomes visible.
        String[] result = new String[2];
        SdkApi.init(context, "token-1", "pid-1", new InitListener() {
            public void doBackgroundOnIniting(String referrer, String userId) {
            }

            public void doSomethingAfterInit(boolean isSuccess, String message) {
                result[1] = message;
                result[0] = String.valueOf(isSuccess);
            }
        });
        // The wait is capped at 15 seconds. On timeout result[0] is still null, so the caller's
        // assertEquals fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            // Moves the paused main looper on by 50 ms so posted callbacks run. The real sleep
            // gives background threads time for their network calls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return result;
    }
}
