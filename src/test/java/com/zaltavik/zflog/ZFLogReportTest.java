/*
 * Checks that log reports made through UPTraceProxy reach the stub server's report store and are
 * heard by both the report listener and the outer success/fail listener. setUp reuses one static
 * server across tests, re-inits the SDK and waits for a user id before installing listeners. The
 * listeners append into heard, a copy-on-write list, so callback writes and test reads don't
 * clash. One test reports while a user id exists; the other clears the id to show that the report
 * is held until an id is set.
 */
package com.zaltavik.zflog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.zaltavik.account.ALYLoginTest;
import com.zaltavik.analysis.sdk.api.SdkApi;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.ext.ZFReporterOuterListener;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.unity.UPTraceProxy;

import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import app.report.ReportManager;
import stubserver.StubServer;

/**
 * The log reports reach the report endpoint of the stub server, and the listeners hear them.
 */
@RunWith(RobolectricTestRunner.class)
public class ZFLogReportTest {
    private static StubServer server;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is created on the first setUp only. tearDown stops it once after all tests
        // and resets the field to null.
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("sdk.server.base", server.baseUrl());
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "1001", "reportkey");
        // Waiting for the id means the first test's report goes out with the SDK's user id, which
        // its expected string starts with.
        ALYLoginTest.await(() -> !TextUtils.isEmpty(SdkApi.getUserId()));
        // heard collects each report tag, then "ok" or "fail" from the outer listener. The tests
        // check for these exact strings.
        ReportManager.getInstance().setReportListener((tag, log) -> heard.add(tag));
        ReportManager.getInstance().setOuterListener(new ZFReporterOuterListener() {
            @Override
            public void onSuccess() {
                heard.add("ok");
            }

            @Override
            public void onFail(String errorInfo) {
                heard.add("fail");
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
    public void logReportFromUnityIsStoredAndHeard() throws Exception {
        // The extra JSON's array of k/v pairs must arrive flattened into a params object, here
        // {"lvl":"3"}.
        UPTraceProxy.logReportWithServerAndExtraJson("user-1", "pw-1", "zone-1", "srv-1",
                "{\"array\":[{\"k\":\"lvl\",\"v\":\"3\"}]}");
        assertEquals(SdkApi.getUserId() + " user-1 data=pw-1 params={\"lvl\":\"3\"}", report("user-1"));
        // The /p/ggdirect request must carry the package name and a device-info JSON whose
        // language matches the default locale.
        Map<String, String> sent = server.received("/p/ggdirect");
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get(ParamKeys.CONTEXT_PARAM_KEY));
        assertEquals(Locale.getDefault().getLanguage(), new JSONObject(sent.get(ParamKeys.DEVICE_INFO)).getString("language"));
        ALYLoginTest.await(() -> heard.contains("ok") && heard.contains(ParamKeys.LOG_TAG_RESULT));
        // The report-name tag must be the first entry heard, ahead of the result tag and the outer
        // listener's "ok".
        assertEquals(ParamKeys.REPORT_NAME, heard.get(0));
    }

    @Test
    public void reportWaitsForTheUserId() throws Exception {
        // Both the in-memory id and the stored preference are emptied, so the SDK has no id from
        // either source.
        AnalysisController.getInstance().getUserInfo().userId = null;
        PreferenceStore.putString(ParamKeys.KEY_USER_ID, "");
        UPTraceProxy.logReport("user-2", "pw-2", "zone-2");
        // This is checked at once, with no waiting: with no id, the no-user tag is heard
        // synchronously.
        assertTrue(heard.contains(ParamKeys.LOG_TAG_NO_USER));
        // Half a second is allowed for any report to reach the server before checking that nothing
        // with user-2 was stored.
        Thread.sleep(500);
        assertFalse(server.dump().contains("user-2"));
        // Setting an id releases the held report. It is then stored under late-user with
        // params=null, since no extra JSON was given.
        AnalysisController.getInstance().setUserId("late-user", "test");
        assertEquals("late-user user-2 data=pw-2 params=null", report("user-2"));
    }

    private static String report(String user) throws Exception {
        // The user is matched with a space on each side, since the stored line places it between
        // the id and "data=". This keeps "user-1" from matching "user-10".
        ALYLoginTest.await(() -> server.stored("report").stream().anyMatch(s -> s.contains(" " + user + " ")));
        return server.stored("report").stream().filter(s -> s.contains(" " + user + " ")).findFirst().get();
    }
}
