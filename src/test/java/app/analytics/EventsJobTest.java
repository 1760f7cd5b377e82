package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.sdk.ALYAnalysis;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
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
import app.network.connectivity.ConnectivityMonitor;
import app.network.connectivity.NetworkChangeListener;
import stubserver.StubServer;

/**
 * Events, the served switches and an offline login through ALYAnalysis against the stub server. The SDK's state is static, so the
 * tests run in order in their own sandbox (set apart by the instrumented package).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.analytics.event")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsJobTest {

    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("sdk.server.base", server.baseUrl());
        JSONObject off = new JSONObject().put(ParamKeys.KEY_SWITCH_ENABLED, "0");
        server.setConfig(new JSONObject().put(ParamKeys.KEY_CONFIG_ID, "7")
                .put(ParamKeys.KEY_CONFIG_DATA, new JSONObject().put("j5_off", off).toString()).toString());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("sdk.server.base");
    }

    /** Events from before and after init reach the log endpoint, after one install event. */
    @Test
    public void a_eventsUploaded() throws Exception {
        ALYAnalysis.log("j2_early");
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "app-e", "key-e");
        await(() -> AnalysisController.getInstance().isInitialized());
        ALYAnalysis.log("j2_value", "v1");
        ALYAnalysis.log("j2_map", Collections.singletonMap("level", "3"));
        ALYAnalysis.log("j2_empty", Collections.<String, String>emptyMap());
        ALYAnalysis.count("j2_count");
        await(() -> has("|j2_early||") && has("|j2_value|v1") && has("|j2_map|[level:3") && has("|j2_empty|")
                && has("|j2_count|1"));
        settle();
        assertEquals(1, server.stored("events").stream().filter(e -> e.contains("|install|")).count());
    }

    /** The served config switches j5_off off; it is not sent, j5_on is. */
    @Test
    public void b_switchedOffKeyNotSent() throws Exception {
        ALYAnalysis.log("j5_off", "x");
        ALYAnalysis.log("j5_on", "y");
        await(() -> has("|j5_on|y"));
        settle();
        assertFalse(has("|j5_off|"));
    }

    /** A login made offline waits, and goes out once the network is back (not one it replaced). */
    @Test
    public void c_requestWaitsForNetwork() throws Exception {
        Context context = AnalysisController.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        server.setFailing(true); // unreachable while offline
        ALYLogin.guestLogin(context, "j15_replaced");
        ALYLogin.guestLogin(context, "j15_account");
        settle();
        assertFalse(server.stored("login").toString().contains("j15_account"));

        shadowOf(cm).setActiveNetworkInfo(online);
        server.setFailing(false);
        // Delivered as the system would; the receiver was registered by init in an earlier test.
        Field receiver = ConnectivityMonitor.class.getDeclaredField("mReceiver");
        receiver.setAccessible(true);
        ((BroadcastReceiver) receiver.get(ConnectivityMonitor.getInstance()))
                .onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> server.stored("login").toString().contains("j15_account"));
        // its status is reported once known, with no failed one before the send
        await(() -> has("login_type:guest`status:1"));
        assertFalse(has("login_type:guest`status:0"));
        assertFalse(server.stored("login").toString().contains("j15_replaced"));
    }

    /** The connectivity receiver (the offline login rests on it), registered again after unregister, hears changes. */
    @Test
    public void d_receiverRegisteredAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();
        final boolean[] heard = new boolean[1];
        NetworkChangeListener listener = (connected, wifi) -> heard[0] = true;
        monitor.addListener(listener);
        monitor.unregister(context);
        monitor.register(context);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        monitor.removeListener(listener);
        assertTrue(heard[0]);
    }

    static boolean has(String part) {
        return server.stored("events").toString().contains(part);
    }

    /** Lets delayed messages run: Robolectric's clock only moves when the test moves it. */
    static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    /** Pending messages would be dropped between tests, leaving the queues marked as scheduled. */
    @After
    public void settle() throws Exception {
        for (int i = 0; i < 30; i++) tick();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (done.call()) return;
            tick();
        }
        fail("timed out; server has: " + server.dump());
    }
}
