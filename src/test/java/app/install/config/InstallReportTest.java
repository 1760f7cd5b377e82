package app.install.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.statistics.channel.ChannelReporter;
import com.zaltavik.account.ALYLoginTest;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import com.zaltavik.sdk.ALYAnalysis;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.login.constants.ParamKeys;
import stubserver.StubServer;

/**
 * The install report at init, read back from the stub server. Each case needs a fresh SDK, so
 * each runs in its own sandbox (the instrumented packages set them apart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.install.config")
public class InstallReportTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("sdk.server.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        InstallReferrerClient.setReferrer("utm_source=google-play&utm_medium=organic");
        server.stop();
        System.clearProperty("sdk.server.base");
    }

    private JSONObject initAndAwaitInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A Robolectric device has no Android id; the install report needs one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a14d");
        ALYAnalysis.init(app, "app-14", "key-14");
        long end = System.currentTimeMillis() + 20000;
        while (server.stored("install").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        List<String> installs = server.stored("install");
        assertEquals(1, installs.size());
        return new JSONObject(installs.get(0).substring(installs.get(0).indexOf(' ') + 1));
    }

    /** Sent once only: a later send (as each init makes) finds the sent flag. */
    @Test
    public void installReportedOnceWithReferrer() throws Exception {
        JSONObject install = initAndAwaitInstall();
        assertEquals("google-play", install.getString("utm_source"));
        assertEquals("1", install.getString(ParamKeys.PARAM_GMS_FLAG));
        // The server stores the report before it answers; the flag is set once the answer is read.
        ALYLoginTest.await(() -> "1".equals(PreferenceStore.getString(ParamKeys.SENT_FLAG_KEY)));

        ChannelReporter.send();
        InstallConfig.onInitSuccess();
        Thread.sleep(1500);
        assertEquals(1, server.stored("install").size());
    }

    /** Without a referrer service the install still goes out, as organic (fresh sandbox). */
    @Test
    @Config(instrumentedPackages = "com.statistics.channel")
    public void referrerMissing() throws Exception {
        InstallReferrerClient.setReferrer(null);
        JSONObject install = initAndAwaitInstall();
        assertFalse(install.has("utm_source"));
        assertEquals(ParamKeys.VALUE_ORGANIC, install.getString(ParamKeys.PARAM_REFERRER));
        assertEquals(ParamKeys.VALUE_ORGANIC, install.getString(ParamKeys.PARAM_REFERRER_TYPE));
    }
}
