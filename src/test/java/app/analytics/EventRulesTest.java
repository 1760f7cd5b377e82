package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zaltavik.analysis.sdk.api.SdkApi;
import com.zaltavik.sdk.ALYAnalysis;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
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
import app.analytics.event.EventRecord;
import app.analytics.store.order.Order;
import app.analytics.store.order.OrderFactory;
import app.analytics.store.order.OrderType;
import app.analytics.store.order.QueryCallback;
import app.analytics.store.queue.CursorReader;
import app.login.constants.ParamKeys;
import stubserver.StubServer;

/**
 * The rules the event jobs rest on: switches, key validity, the pending buffer, deletion after
 * upload and retry after a failed upload. Own sandbox, tests in order (the first runs before init).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.cache.loader")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventRulesTest {

    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        EventsJobTest.server = server; // for its await's report
        System.setProperty("sdk.server.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("sdk.server.base");
    }

    /** Before init events wait in a buffer; past 512 the seven oldest are dropped. */
    @Test
    public void a_pendingBufferTrimmed() throws Exception {
        AnalysisController c = AnalysisController.getInstance();
        for (int i = 0; i < 514; i++) {
            EventRecord r = new EventRecord();
            r.key = "p" + i;
            c.trackEvent(r);
        }
        Field f = AnalysisController.class.getDeclaredField("pendingEvents");
        f.setAccessible(true);
        List<EventRecord> pending = (List<EventRecord>) f.get(c);
        assertEquals(507, pending.size());
        assertEquals("p7", pending.get(0).key);
        assertEquals("p513", pending.get(506).key);
        pending.clear();
    }

    /** Keys: printable ASCII, 1..128 chars. A listed switch is on only with enabled "1"; unlisted keys are on. */
    @Test
    public void b_keysAndSwitches() throws Exception {
        AnalysisController c = AnalysisController.getInstance();
        StringBuilder longKey = new StringBuilder();
        for (int i = 0; i < 129; i++) longKey.append('k');
        assertFalse(c.isSwitchEnabled(""));
        assertFalse(c.isSwitchEnabled(longKey.toString()));
        assertFalse(c.isSwitchEnabled("tab\tkey"));
        assertFalse(c.isSwitchEnabled("caf\u00e9"));
        assertTrue(c.isSwitchEnabled(longKey.substring(3) + " ~"));

        JSONObject data = new JSONObject()
                .put("off", new JSONObject().put(ParamKeys.KEY_SWITCH_ENABLED, "0"))
                .put("on", new JSONObject().put(ParamKeys.KEY_SWITCH_ENABLED, "1"))
                .put("bare", new JSONObject());
        c.applyConfig(new JSONObject().put(ParamKeys.KEY_CONFIG_ID, "1")
                .put(ParamKeys.KEY_CONFIG_DATA, data.toString()).toString());
        c.applyConfig("{broken");
        assertFalse(c.isSwitchEnabled("off"));
        assertFalse(c.isSwitchEnabled("bare"));
        assertTrue(c.isSwitchEnabled("on"));
        assertTrue(c.isSwitchEnabled("unknown"));
    }

    /** A failed upload keeps the row and counts the attempt; once due it is sent and deleted. */
    @Test
    public void c_retryThenDeleteAfterUpload() throws Exception {
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "app-r", "key-r");
        EventsJobTest.await(() -> AnalysisController.getInstance().isInitialized());
        server.setFailing(true);
        SdkApi.logEvent("r_fail", "a");
        EventsJobTest.await(() -> "1".equals(query("SELECT extra_int FROM " + ParamKeys.TABLE_NAME + " WHERE key='r_fail'"))
                && "0".equals(query("SELECT COUNT(*) FROM " + ParamKeys.TABLE_NAME + " WHERE sendState='2'")));
        assertFalse(server.stored("events").toString().contains("|r_fail|"));

        server.setFailing(false);
        // The row is due again 20 s after its failure: move that failure into the past.
        AnalysisController.getInstance().enqueueOrder(OrderFactory.sqlOrder(
                "UPDATE " + ParamKeys.TABLE_NAME + " SET failtime=failtime-30000", OrderType.ALYDBOrderTypeExeSql));
        SdkApi.logEvent("r_next", "b");
        EventsJobTest.await(() -> server.stored("events").toString().contains("|r_fail|a")
                && server.stored("events").toString().contains("|r_next|b")
                && "0".equals(query("SELECT COUNT(*) FROM " + ParamKeys.TABLE_NAME + " WHERE key IN ('r_fail','r_next')")));
    }

    /** Runs a query on the SDK's own database thread and returns the first column of the first row. */
    static String query(String sql) throws Exception {
        final BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        AnalysisController.getInstance().enqueueOrder(OrderFactory.queryOrder(sql, null, new QueryCallback() {
            public void onQueryResult(Order order, CursorReader reader) {
                String v = "";
                if (reader.getRowCount() > 0) {
                    reader.moveToFirst();
                    v = reader.getStringAt(0);
                }
                reader.close();
                result.offer(v);
            }

            public void onVoidCall(Order order, SQLiteDatabase db) {
            }

            public void onSqlResult(Order order, boolean ok) {
            }
        }));
        for (int i = 0; i < 100 && result.isEmpty(); i++) EventsJobTest.tick();
        return result.poll();
    }
}
