/*
 * Runs logins through ALYLogin and UPTraceProxy under Robolectric against a local StubServer, then
 * checks the trace lines the server stored under "login" and what the login listener heard. setUp
 * points the SDK at the server through the "sdk.server.base" property, initializes it and waits
 * for a user id, because each trace line starts with that id. The listener writes "ok <type>" or
 * "fail <type>" into a shared list. trace() polls the stored lines for one ending in a given
 * token, and account() cuts out the account field. await() polls a condition for up to 15 seconds.
 */
package com.zaltavik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltavik.analysis.sdk.api.SdkApi;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.ext.ALYLoginOuterListener;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.unity.UPTraceProxy;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analysis.controller.AnalysisController;
import app.login.constants.ParamKeys;
import stubserver.StubServer;

/**
 * The logins reach the account trace endpoint of the stub server, and the login listener
 * hears the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ALYLoginTest {
    /**
     * Static, so that one server serves every test instance in the class; tearDown stops it and
     * resets it to null.
     */
    private static StubServer server;
    /**
     * Thread-safe list because the listener can add entries from SDK threads while await() is
     * reading it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Reset on every test, since failedTraceIsRetriedThenGivenUpThenSentAfresh switches
        // failing on and a failed assertion could leave it on.
        server.setFailing(false);
        System.setProperty("sdk.server.base", server.baseUrl());
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "1001", "loginkey");
        await(() -> !TextUtils.isEmpty(SdkApi.getUserId()));
        ALYLogin.setLoginListener(new ALYLoginOuterListener() {
            @Override
            public void onSuccess(String key) {
                heard.add("ok " + key);
            }

            @Override
            public void onFail(String key, String errorInfo) {
                heard.add("fail " + key);
            }
        });
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        server = null;
        System.clearProperty("sdk.server.base");
    }

    @Test
    public void guestLoginFromUnityIsTracedAndHeard() throws Exception {
        UPTraceProxy.guestLogin("player-7");
        String line = trace("token=player-7");
        // A stored line has the form "<userId> <type> account=<account> token=<token>"; a guest
        // login carries an empty account.
        assertEquals(SdkApi.getUserId() + " " + ParamKeys.LOGIN_TYPE_GUEST + " account= token=player-7", line);
        await(() -> heard.contains("ok " + ParamKeys.LOGIN_TYPE_GUEST));
    }

    @Test
    public void eachLoginTypeSendsItsPayload() throws Exception {
        ALYLogin.facebookLogin("fb-1", "male", "1990-01-01");
        assertTrue(trace("token=fb-1").contains(ParamKeys.LOGIN_TYPE_FACEBOOK + " account=1990-01-01 "));
        ALYLogin.portalLogin("pt-1", "acc-1");
        assertTrue(trace("token=pt-1").contains(ParamKeys.LOGIN_TYPE_PORTAL + " account=acc-1 "));
        // the twitter payload goes as an account login; a non-numeric Unity id becomes 0
        UPTraceProxy.twitterLogin("tw-1", "not-a-number", "name", "secret");
        JSONObject twitter = new JSONObject(account(trace("token=tw-1"), ParamKeys.LOGIN_TYPE_ACCOUNT));
        assertEquals(0, twitter.getLong(ParamKeys.TWITTER_ID));
        assertEquals("secret", twitter.getString(ParamKeys.TWITTER_AUTH_TOKEN));
        // huawei payloads are Base64 JSON told apart by the auth flag; ts goes as the token
        ALYLogin.huaWeiLogin("app", "cp", "ts-1", "pl", null, null, null, null);
        assertEquals(1, huaweiPayload("token=ts-1").getInt(ParamKeys.AUTH_FLAG));
        ALYLogin.huaWeiLoginNonAuth("app", "cp", "ts-2", "pl");
        JSONObject nonAuth = huaweiPayload("token=ts-2");
        assertEquals(0, nonAuth.getInt(ParamKeys.AUTH_FLAG));
        assertFalse(nonAuth.has(ParamKeys.DISPLAY_NAME));
        // commonLogin: the type as given, the payload as the account
        ALYLogin.commonLogin("custom", "gid-1", "payload-1");
        assertTrue(trace("token=gid-1").contains(" custom account=payload-1 "));
        // loginWithAASDK requires ggid; extra params override the built ones
        ALYLogin.loginWithAASDK("aa", "gid-2", "", "p", null);
        HashMap<String, String> extra = new HashMap<>();
        extra.put(ParamKeys.PARAM_ACCOUNT, "from-extra");
        ALYLogin.loginWithAASDK("aa", "gid-2", "gg", "p", extra);
        assertTrue(trace("token=gid-2").contains(" aa account=from-extra "));
        // Only one line ends in gid-2, so the first call, with an empty ggid, sent nothing.
        assertEquals(1, server.stored("login").stream().filter(s -> s.endsWith("token=gid-2")).count());
    }

    @Test
    public void loginWaitsForTheUserId() throws Exception {
        // Clears both the in-memory id and the stored id, so the SDK has no user id to send with.
        AnalysisController.getInstance().getUserInfo().userId = null;
        PreferenceStore.putString(ParamKeys.KEY_USER_ID, "");
        ALYLogin.portalLogin("wait-1", "acc");
        Thread.sleep(600);
        // After 600 ms with no user id, the login must still be held back.
        assertFalse(server.dump().contains("token=wait-1"));
        AnalysisController.getInstance().setUserId("late-user", "test");
        // Setting the id releases the held login, and the line is sent with the new id.
        assertTrue(trace("token=wait-1").startsWith("late-user " + ParamKeys.LOGIN_TYPE_PORTAL));
    }

    @Test
    public void failedTraceIsRetriedThenGivenUpThenSentAfresh() throws Exception {
        server.setFailing(true);
        ALYLogin.facebookLogin("retry-1", "", "b");
        await(() -> heard.contains("fail " + ParamKeys.LOGIN_TYPE_FACEBOOK));
        assertFalse(server.dump().contains("token=retry-1"));
        server.setFailing(false);
        // the given-up request is dropped and the next login of that type goes out
        ALYLogin.facebookLogin("retry-2", "", "b");
        trace("token=retry-2");
        await(() -> heard.contains("ok " + ParamKeys.LOGIN_TYPE_FACEBOOK));
    }

    private JSONObject huaweiPayload(String tokenPart) throws Exception {
        String payload = account(trace(tokenPart), ParamKeys.LOGIN_TYPE_HUAWEI);
        return new JSONObject(new String(Base64.decode(payload, 0), "UTF-8"));
    }

    private static String account(String line, String type) {
        // The offset 9 is the length of " account=". For "u custom account=payload-1 token=gid-1"
        // with type "custom", indexOf gives 2, and 2+6+9=17 is where "payload-1" starts. The cut
        // ends at the last " token=".
        return line.substring(line.indexOf(type + " account=") + type.length() + 9, line.lastIndexOf(" token="));
    }

    private static String trace(String tokenPart) throws Exception {
        await(() -> server.stored("login").stream().anyMatch(s -> s.endsWith(tokenPart)));
        // Returns the first stored match, so an earlier line with the same token would be returned
        // instead.
        return server.stored("login").stream().filter(s -> s.endsWith(tokenPart)).findFirst().get();
    }

    /**
     * The condition is checked before each 50 ms sleep, so a condition that already holds returns
     * at once; after 15 s the assertion fails.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
