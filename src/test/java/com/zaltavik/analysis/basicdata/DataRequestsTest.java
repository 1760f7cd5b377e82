/*
 * Runs the SDK's data requests (A/B group, conversion, layers, DL, ids) against a local StubServer
 * and checks both what the server stored and what came back to the game. The SDK state is static,
 * so the tests depend on name order: a_ runs before init and then initializes, and later tests
 * build on that init and on values it kept. Results reach the game as UnityPlayer messages of the
 * form "DataObject OnData <json>", which awaitData reads after running the main looper. Tests k_
 * to m_ drive the HTTP base classes directly, with record() turning each callback into "response
 * <code>" or "failure <code>" in a queue.
 */
package com.zaltavik.analysis.basicdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.conversion.ConversionDataRequest;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataRequest;
import com.zaltavik.analysis.utils.ErrorMessages;
import com.zaltavik.analysis.utils.SignUtils;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.unity.UPTraceProxy;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

import app.login.constants.ParamKeys;
import app.net.request.AbTestHolder;
import app.net.request.BaseGetTask;
import app.net.request.BaseHttpPoster;
import app.net.request.BasePostTask;
import app.net.request.HttpCallback;
import app.net.request.HttpGetter;
import app.network.report.ReportUrls;
import stubserver.StubServer;

/**
 * The data requests from the game's calls to the stub server and back to the game object, then the rules they
 * rest on. The SDK's state is static: the tests run in order in a sandbox of their own (the
 * instrumented package sets it apart), the first one before init.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zaltavik.analysis.basicdata")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DataRequestsTest {

    /**
     * GAME and METHOD are given to initTrace, and every message to the game starts with them;
     * awaitData strips that prefix before parsing the JSON.
     */
    private static final String GAME = "DataObject";
    private static final String METHOD = "OnData";
    /**
     * AF conversion data that is reused as the posted payload by several tests.
     */
    private static final String CONVERSION = "{\"af_status\":\"Non-organic\",\"media_source\":\"fb\"}";

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        // Set before any test runs, so the first init already uses the stub server.
        System.setProperty("sdk.server.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("sdk.server.base");
    }

    @Before
    public void startGame() {
        // Cleared before every test because awaitData returns the first matching event, and a
        // leftover message from an earlier test would match.
        UnityPlayer.messages().clear();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /**
     * Not initialized, or no player id: no A/B request goes out and the listener hears nothing. A
     * conversion request before init is sent and answered. (The Firebase id set here, before init,
     * is checked by j4.)
     */
    @Test
    public void a_notInitializedOrNoPlayerId() throws Exception {
        // Set before init on purpose; b_ids expects it to reach the server once the SDK is
        // running.
        UPTraceProxy.setFirebaseId("fb-1");
        final List<String> heard = new ArrayList<>();
        UserAbTestDataListener listener = new UserAbTestDataListener() {
            @Override
            public void onSuccess(String result) {
                heard.add(result);
            }

            @Override
            public void onFail(String error) {
                heard.add(error);
            }
        };
        // Called before init, so the listener must hear nothing and no A/B request may be stored.
        ALYAnalysis.getUserABTestData("player-1", listener);
        final List<String> conversion = new CopyOnWriteArrayList<>();
        ALYAnalysis.getConversionData(CONVERSION, new AFConversionDataResultListener() {
            @Override
            public void onSuccess(String result) {
                conversion.add(result);
            }

            @Override
            public void onFail(String error) {
                conversion.add(error);
            }
        });
        // Init happens only here; every later test relies on the SDK being initialized.
        UPTraceProxy.initTrace(GAME, METHOD, "app-data", "key-data", 0);
        awaitData(UPTraceProxy.TASDK_INIT_SUCCESS);
        // Even after init, an empty player id must not send a request.
        ALYAnalysis.getUserABTestData("", listener);
        // Gives any wrongly sent request time to show up before the three empty or single-entry
        // checks.
        Thread.sleep(500);
        assertEquals("[]", heard.toString());
        assertEquals("[]", server.stored("abtest").toString());
        // The conversion request sent before init still gets exactly one answer, success or
        // failure.
        assertEquals(1, conversion.size());
    }

    /** The Firebase id kept from before init and the AF id set now reach the server for this user. */
    @Test
    public void b_ids() throws Exception {
        UPTraceProxy.setAFId("af-1");
        String userId = UPTraceProxy.getUserId();
        // Entries are stored as "<userId> <id>"; awaitStored also requires each to be the first
        // entry of its kind.
        awaitStored("firebase", userId + " fb-1");
        awaitStored("afid", userId + " af-1");
    }

    /** An AF id whose send failed is sent again by the next call with it. */
    @Test
    public void c_afIdSentAgainAfterFailure() throws Exception {
        String userId = UPTraceProxy.getUserId();
        server.setFailing(true);
        // This send fails while the server is failing; the 1 s sleep lets that attempt finish
        // before the server recovers.
        UPTraceProxy.setAFId("af-2");
        Thread.sleep(1000);
        server.setFailing(false);
        // The same id again: it must go out, so a failed send must not be remembered as sent.
        UPTraceProxy.setAFId("af-2");
        // Polls for up to 300 × 50 ms = 15 s.
        for (int i = 0; i < 300 && !server.stored("afid").contains(userId + " af-2"); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.stored("afid").toString(), server.stored("afid").contains(userId + " af-2"));
    }

    /** The player's A/B group comes back to the game and is kept for later requests. */
    @Test
    public void d_abTestData() throws Exception {
        UPTraceProxy.getABTestData("player-7");
        String ab = new JSONObject(awaitData(UPTraceProxy.AB_TEST_SUCCESS)).getString("ab");
        // Exactly one A/B entry, which also confirms that a_ sent none.
        assertEquals("[player-7 " + ab + "]", server.stored("abtest").toString());
        // The returned group is kept in AbTestHolder for later requests.
        assertEquals(ab, AbTestHolder.abValue);
    }

    /** The conversion value the server derived from the posted AF data. */
    @Test
    public void e_conversionData() throws Exception {
        UPTraceProxy.getConversionData(CONVERSION);
        String val = awaitData(UPTraceProxy.AF_CONVERSION_SUCCESS);
        // The value handed to the game must match the one the server recorded in the first stored
        // conversion entry.
        assertTrue(server.stored("conversion").get(0).contains("SCTYPE_CAMPAIGN_OUT=" + val + " "));
    }

    /** Both layers, signed requests the server accepted. */
    @Test
    public void f_layers() throws Exception {
        UPTraceProxy.getUserAdLayer();
        String ad = awaitData(UPTraceProxy.USER_AD_LAYER_SUCCESS);
        UPTraceProxy.getPayUserLayer();
        String pay = awaitData(UPTraceProxy.PAY_USER_LAYER_SUCCESS);
        String layers = server.stored("layer").toString();
        // Both layer values the game received must appear among the stored layer requests.
        assertTrue(layers, layers.contains("AD_USER_LAYER_OUT_V1=" + ad) && layers.contains("PAY_USER_LAYER_OUT_V1=" + pay));
    }

    /** The DL value the server derived from the posted data. */
    @Test
    public void g_dlData() throws Exception {
        UPTraceProxy.getDLData("{\"af_status\":\"Non-organic\",\"deep_link_value\":\"shop\"}");
        assertEquals("shop", awaitData(UPTraceProxy.USER_DL_SUCCESS));
        assertTrue(server.stored("dl").get(0).contains("DL_PARAMS=shop"));
    }

    /** The sign covers the key-sorted params plus the secret, also when the params are built again (retry). */
    @Test
    public void h_signature() throws Exception {
        PayUserLayerDataRequest request = new PayUserLayerDataRequest();
        // The first build is thrown away; the second must still carry a valid sign, as a retry
        // rebuilds the params.
        request.buildParams();
        // TreeMap puts the params in key order, which the signature check needs.
        Map<String, String> params = new TreeMap<String, String>(request.buildParams());
        String sign = params.remove("sign");
        // LinkedHashMap keeps that order and puts secret_key after all the params.
        Map<String, String> signed = new LinkedHashMap<>(params);
        signed.put("secret_key", ParamKeys.SECRET_KEY);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(SignUtils.buildQuery(signed).getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as positive, and %032X gives 32 uppercase hex digits
        // with leading zeros, so a digest starting with zero bytes still matches.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);
    }

    /** A non-200 answer (after the retries) reaches the game as a fail event with its ErrorMessages text. */
    @Test
    public void i_non200() throws Exception {
        server.setFailing(true);
        try {
            UPTraceProxy.getPayUserLayer();
            UPTraceProxy.getConversionData(CONVERSION);
            // The fail data is the ErrorMessages text for 500 followed by " code :500 : ".
            String expected = ErrorMessages.getMessage(500) + " code :500 : ";
            assertEquals(expected, awaitData(UPTraceProxy.PAY_USER_LAYER_FAIL));
            assertEquals(expected, awaitData(UPTraceProxy.AF_CONVERSION_FAIL));
        } finally {
            // Reset in finally so that later tests are not left with a failing server.
            server.setFailing(false);
        }
    }

    /** An A/B reply without "ab" reaches the game as a fail event only. */
    @Test
    public void j_abReplyWithoutAb() throws Exception {
        // Replies under "/" carry data without "ab"; null in finally restores the normal reply.
        server.setReply("/", "{\"code\":200,\"data\":{\"uid\":\"player-8\"}}");
        try {
            UPTraceProxy.getABTestData("player-8");
            awaitData(UPTraceProxy.AB_TEST_FAIL);
            // A fail event alone is not enough; no success event may have been sent as well.
            assertFalse(UnityPlayer.messages().toString(), UnityPlayer.messages().toString().contains(UPTraceProxy.AB_TEST_SUCCESS));
        } finally {
            server.setReply("/", null);
        }
    }

    /** A poster used again after a success reports the later failure, not the earlier body. */
    @Test
    public void k_failureAfterSuccessIsAFailure() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        ConversionDataRequest conversion = new ConversionDataRequest(CONVERSION);
        // Both requests report into the same queue, so the order of the polls below matters.
        conversion.setCallback(record(heard));
        // A post task with retries off that posts a uid to the A/B URL.
        BasePostTask post = new BasePostTask() {
            public boolean shouldRetry() { return false; }
            public boolean allowNullParams() { return false; }
            public String getContentType() { return ""; }
            public String getBody() { return ""; }
            public String getUrl() { return ReportUrls.abTestUrl(); }
            public Map getParams() { return new HashMap<>(Collections.singletonMap("uid", "post-1")); }
        };
        post.setCallback(record(heard));
        conversion.post();
        assertEquals("response 200", heard.poll(15, TimeUnit.SECONDS));
        post.start();
        assertEquals("response 200", heard.poll(15, TimeUnit.SECONDS));
        server.setFailing(true);
        try {
            conversion.post();
            // After a success, a failure on the same object must be reported as a failure with its
            // own code, not as the earlier 200.
            assertEquals("failure 500", heard.poll(15, TimeUnit.SECONDS));
            post.start();
            assertEquals("failure 500", heard.poll(15, TimeUnit.SECONDS));
        } finally {
            server.setFailing(false);
        }
    }

    /** Null params: the getter reports -400 and can start again; a poster that allows them sends. */
    @Test
    public void l_nullParams() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        // A getter whose params are null while null params are not allowed.
        HttpGetter getter = new HttpGetter() {
            public Map buildParams() { return null; }
            public String getDynamicHeader() { return ""; }
            public String getUrl() { return ReportUrls.abTestUrl(); }
            public boolean canRetry() { return false; }
            public boolean allowNullParams() { return false; }
        };
        getter.setCallback(record(heard));
        getter.post();
        assertEquals("failure -400", heard.poll(15, TimeUnit.SECONDS));
        // After reporting -400 it must no longer count as running, so it can be started again.
        assertFalse(getter.isRunning());
        // A poster that allows null params sends its body anyway and gets 200.
        BaseHttpPoster poster = new BaseHttpPoster() {
            public String getUrl() { return ReportUrls.secureFeaturesUrl(); }
            public Map getParams() { return null; }
            public boolean allowNullParams() { return true; }
            public boolean canRetry() { return false; }
            public String getExtraHeader() { return ""; }
            public String getBody() { return CONVERSION; }
        };
        poster.setCallback(record(heard));
        poster.post();
        assertEquals("response 200", heard.poll(15, TimeUnit.SECONDS));
    }

    /** A malformed URL or params that throw end in -400, not in silence. */
    @Test
    public void m_badUrlOrParams() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        BasePostTask post = new BasePostTask() {
            public boolean shouldRetry() { return false; }
            public boolean allowNullParams() { return false; }
            public String getContentType() { return ""; }
            public String getBody() { return ""; }
            // A URL with an unknown scheme must end in -400 rather than in no callback.
            public String getUrl() { return "nota://x"; }
            public Map getParams() { return new HashMap<>(); }
        };
        post.setCallback(record(heard));
        post.start();
        assertEquals("failure -400", heard.poll(15, TimeUnit.SECONDS));
        BaseGetTask get = new BaseGetTask() {
            public boolean shouldRetry() { return false; }
            public boolean allowNullParams() { return false; }
            public String getContentType() { return ""; }
            public String getUrl() { return ReportUrls.abTestUrl(); }
            // Params that throw must also end in -400.
            public Map getParams() { throw new IllegalStateException("no params"); }
        };
        get.setCallback(record(heard));
        get.start();
        assertEquals("failure -400", heard.poll(15, TimeUnit.SECONDS));
    }

    /**
     * Keeps only the kind and code of each callback and drops the body, so tests compare short
     * strings.
     */
    private static HttpCallback record(final BlockingQueue<String> heard) {
        return new HttpCallback() {
            public void onResponse(String response, int code) {
                heard.add("response " + code);
            }

            public void onFailure(String reason, int code) {
                heard.add("failure " + code);
            }
        };
    }

    private static void awaitStored(String kind, String entry) throws Exception {
        for (int i = 0; i < 300 && !server.stored(kind).contains(entry); i++) {
            Thread.sleep(50);
        }
        // Requires the entry to be the first of its kind, not just present.
        assertEquals(entry, server.stored(kind).get(0));
    }

    /** Runs the main looper until the event reaches the game object; returns its data. */
    private static String awaitData(String event) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper delivers messages posted to the main thread, which is how
            // results reach UnityPlayer.
            shadowOf(Looper.getMainLooper()).idle();
            // Iterates over a copy because messages can be added while the loop runs.
            for (String message : new ArrayList<>(UnityPlayer.messages())) {
                JSONObject json = new JSONObject(message.substring((GAME + " " + METHOD + " ").length()));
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
