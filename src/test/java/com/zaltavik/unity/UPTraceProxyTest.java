package com.zaltavik.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.sdk.ALYAnalysis;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import app.login.constants.ParamKeys;
import stubserver.StubServer;

/**
 * The game's calls through UPTraceProxy, read back from what reached the game object. The SDK's
 * state is static, so the tests run in order and have their own sandbox (the instrumented package
 * sets it apart from other test classes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zaltavik.unity")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UPTraceProxyTest {

    private static final String GAME = "GameManager";
    private static final String METHOD = "OnSdkMessage";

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
    public void startGame() {
        UnityPlayer.messages().clear();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** With the server down the game hears why init failed; once it is up, the user id. */
    @Test
    public void a_initTrace() throws Exception {
        server.setFailing(true);
        UPTraceProxy.initTrace(GAME, METHOD, "app-1", "key-1", 0);
        String reason = awaitData(UPTraceProxy.TASDK_INIT_FAIL);
        assertFalse(reason.isEmpty());

        server.setFailing(false);
        UnityPlayer.messages().clear();
        UPTraceProxy.initTrace(GAME, METHOD, "app-1", "key-1", 0);
        String userId = awaitData(UPTraceProxy.TASDK_INIT_SUCCESS);
        assertFalse(userId.isEmpty());
        assertTrue(stored(userId));
        // the private key stays out of the device log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("key-1")));
    }

    /** The ids the game reads back. */
    @Test
    public void b_ids() {
        String userId = UPTraceProxy.getUserId();
        assertFalse(userId.isEmpty());
        assertTrue(stored(userId));
        UPTraceProxy.setCustomerId("player-42");
        assertEquals("player-42", UPTraceProxy.getCustomerId());
        String openId = UPTraceProxy.getOpenId();
        assertFalse(openId.isEmpty());
        assertEquals(openId, UPTraceProxy.getOpenId());
    }

    /** The opt-out is stored, so a restart reads it back; debug mode is switched on. */
    @Test
    public void c_privacyAndDebug() {
        UPTraceProxy.disableAccessPrivacyInformation();
        assertTrue(ALYAnalysis.getAccessPrivacyInformation());
        assertEquals(1, PreferenceStore.getInt(ParamKeys.KEY_PRIVACY_DISABLED));
        UPTraceProxy.enalbeDebugMode(true);
        assertTrue(ALYSDKConstant.debugMode);
        UPTraceProxy.enalbeDebugMode(false);
    }

    /** A dialog with the SDK's state; none without a product or a channel. */
    @Test
    public void d_showHelper() {
        UPTraceProxy.showHelper("", "channel-1");
        UPTraceProxy.showHelper("product-1", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        UPTraceProxy.showHelper("product-1", "channel-1");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String text = shadowOf(dialog).getMessage().toString();
        assertTrue(text.contains("product-1") && text.contains("channel-1"));
        assertTrue(text.contains(ALYAnalysis.getVersion()) && text.contains(UPTraceProxy.getUserId()));
    }

    /** Whether the server handed out this user id. */
    private static boolean stored(String userId) {
        return server.stored("users").stream().anyMatch(u -> u.startsWith(userId + " "));
    }

    /** Runs the main looper until the event reaches the game object; returns its data. */
    private static String awaitData(String event) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String message : new ArrayList<>(UnityPlayer.messages())) {
                String prefix = GAME + " " + METHOD + " ";
                assertTrue(message, message.startsWith(prefix));
                JSONObject json = new JSONObject(message.substring(prefix.length()));
                if (event.equals(json.getString(ParamKeys.KEY_EVENT))) {
                    return json.getString(ParamKeys.KEY_DATA);
                }
            }
            Thread.sleep(50);
        }
        fail(event + " did not reach the game object: " + UnityPlayer.messages());
        return null;
    }
}
