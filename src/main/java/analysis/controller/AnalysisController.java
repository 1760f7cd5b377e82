/*
 * Coordinates an analytics SDK's startup, user-id lookup, remote feature switches and event
 * queuing from one process-wide instance. startSdk sets up the context, a worker Handler and the
 * order database. refreshValues then resets send state, requests app data and hands control to
 * UserIdCallback, which takes the user id from memory, from preferences or from a server request.
 * setUserId stores that id, notifies waiting listeners and sets the initialized flag that
 * trackEvent checks; events tracked before then wait in pendingEvents and are replayed afterwards.
 * SessionState, PreferenceStore and one lazily created AnalyticsDataRequester are the state these
 * paths share.
 */
package analysis.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.analytics.core.cache.EventQueue;
import app.analytics.core.cache.NetworkSession;
import database.session.event.EventDbSession;
import app.login.constants.ParamKeys;
import app.analytics.event.EventBuilder;
import app.analytics.event.EventRecord;
import app.analytics.store.StoreConfig;
import app.network.connectivity.ConnectivityMonitor;
import app.net.request.AnalyticsDataRequester;
import app.net.request.HttpCallback;
import app.analytics.store.db.TableObserver;
import app.analytics.store.order.Order;
import app.analytics.store.order.OrderFactory;
import app.analytics.store.order.OrderType;
import app.analytics.store.order.QueryCallback;
import app.analytics.store.queue.OrderQueue;
import app.analytics.store.queue.SqlOrderQueue;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.InitListener;
import com.zaltavik.analysis.sdk.api.SdkApi;
import com.zaltavik.analysis.utils.BackgroundInitializer;
import com.zaltavik.analysis.utils.MapUtils;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.SdkUtils;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the TableObserver registered on the order table and as the NetworkSession given to the
 * event queue, so those components call back into isNetworkAvailable, hasUserId, refreshSession
 * and runOnDbThread.
 */
public class AnalysisController implements TableObserver, NetworkSession {
    Context mContext;
    /**
     * Soft cap for pendingEvents: trimming starts only once the size is already above it, so the
     * buffer can reach 513 records before a trim.
     */
    private static final int MAX_PENDING_SIZE = 512;
    private long lastRefreshTime;
    private InitListener initListener;
    private Handler mHandler;
    AnalyticsDataRequester dataRequester;
    private boolean privacyDisabled;
    private AFConversionDataResultListener conversionListener;
    /**
     * Holds the run's identity and config (user id, customer id, keys, config map, session time)
     * that most methods read; it is assigned once here and never reassigned.
     */
    private SessionState sessionState = new SessionState();
    private OrderQueue orderQueue = new SqlOrderQueue();
    private EventQueue eventQueue = new EventDbSession();

    /**
     * Set true only in setUserId after an id is obtained, and set false on failure or when
     * startSdk throws; trackEvent uses it to choose between the order queue and the pending
     * buffer, and startSdk uses it to ignore repeat calls.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Listeners waiting for a user id, emptied in bulk once notifyUserIdSuccess or
     * notifyUserIdFailure delivers a result; copy-on-write lets those loops iterate while other
     * threads add entries.
     */
    private List<GetUerIdListener> userIdListeners = new CopyOnWriteArrayList<>();
    /**
     * Events tracked before initialization, in arrival order, replayed by
     * UserIdCallback.afterUserIdSuccess.
     */
    private Vector<EventRecord> pendingEvents = new Vector<>(10);

    /**
     * The holder class is loaded, and the instance built, on the first call; the JVM's class
     * initialization makes that thread-safe without locking here.
     */
    public static final AnalysisController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AnalysisController INSTANCE = new AnalysisController();
    }

    /**
     * Runs BackgroundInitializer on a new plain thread rather than on mHandler's worker, so
     * refreshValues goes on without waiting; each call starts another thread.
     */
    private void startBackgroundTask() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                BackgroundInitializer.runBackgroundInit(mContext);
            }
        }).start();
    }

    /**
     * 重置 sendState、failtime
     */
    private void resetSendState() {
        // Enqueued as an order instead of run directly, so it executes through the order queue
        // with the other database work; rows already at sendState '1' with failtime 0 are left
        // untouched.
        String sql = "UPDATE " +
                ParamKeys.TABLE_NAME +
                " set sendState='1',failtime=0" +
                " WHERE sendState!='1' OR failtime!=0";

        enqueueOrder(OrderFactory.sqlOrder(sql, OrderType.ALYDBOrderTypeResetSendState));
    }

    /**
     * Builds a map from each top-level key to its nested JSONObject. A value that does not parse
     * as an object is skipped, so {"a":{"enabled":"1"},"b":5} yields only a. Empty input or text
     * that is not a JSON object yields an empty map. The map is concurrent because applyConfig
     * stores it where other threads read it.
     */
    private Map<String, JSONObject> parseJsonMap(String json) {

        Map<String, JSONObject> jsonMap = new ConcurrentHashMap<String, JSONObject>();
        if (TextUtils.isEmpty(json))
            return jsonMap;

        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Re-parsing the value's string form accepts both nested objects and string values
                // that hold JSON object text.
                String jsonStr = jsonObject.get(key).toString();

                try {
                    JSONObject jObject = new JSONObject(jsonStr);
                    jsonMap.put(key, jObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonMap;
    }

    /**
     * Accepts 1 to 128 characters, each printable ASCII from space (0x20) to tilde (0x7E):
     * "ad_banner" passes, while an empty key, a 129-character key, or one with a tab or an
     * accented letter fails.
     */
    private boolean isValidKey(String key) {
        if (TextUtils.isEmpty(key))
            return false;

        int length = key.length();
        if (length > 128) {

            if (ALYSDKConstant.DEBUG) {
                SdkLogger.debug("the key's length: " + length);
            }

            return false;
        }

        char[] chars = key.toCharArray();
        for (char c : chars) {
            if (c < 0x20 || c >= 0x7F) {
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.debug("the key invalid char: " + c);
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private AnalysisController() {

    }

    /**
     * Takes effect in three places: the in-memory flag, the current SessionState, and a persisted
     * 1 that refreshValues and getAccessPrivacyInformation read on later runs.
     */
    public void disableAccessPrivacyInformation() {
        privacyDisabled = true;
        if (getInstance().getUserInfo() != null) {
            getInstance().getUserInfo().disabled = true;
        }
        PreferenceStore.putInt(ParamKeys.KEY_PRIVACY_DISABLED, 1);
    }

    /**
     * Returns true when privacy access has been disabled, either in this run or in an earlier one
     * that persisted the flag.
     */
    public boolean getAccessPrivacyInformation() {
        return privacyDisabled || PreferenceStore.getInt(ParamKeys.KEY_PRIVACY_DISABLED) == 1;
    }

    public Context getContext() {
        return mContext;
    }

    public String getCustomerId() {
        return sessionState.customerId;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Answers at once when an id is known, checking SessionState before preferences; otherwise the
     * listener waits in userIdListeners, added only once even if registered twice, until setUserId
     * reports a result.
     */
    public void registGetUserIdListener(GetUerIdListener listener) {

        if (listener == null)
            return;

        if (!TextUtils.isEmpty(sessionState.userId)) {
            listener.onSuccess(sessionState.userId);
        } else if (!TextUtils.isEmpty(PreferenceStore.getString(ParamKeys.KEY_USER_ID))) {

            listener.onSuccess(PreferenceStore.getString(ParamKeys.KEY_USER_ID));

        } else {

            synchronized (userIdListeners) {
                if (!userIdListeners.contains(listener)) {
                    userIdListeners.add(listener);
                }
            }

            // The waiting listener is also handed to the requester if one already exists; before
            // any request method creates it, only the list holds the listener.
            if (dataRequester != null)
                dataRequester.setUserIdListener(listener);
        }
    }

    public void setCustomerId(String customerId) {
        if (TextUtils.isEmpty(customerId)) {
            SdkLogger.error("customerId is empty");
            return;
        }
        sessionState.customerId = customerId;
    }

    public void setFirebaseId(String firebaseId) {

        // The requester is created on first use here and in the other request methods, so these
        // calls do not depend on refreshValues having created it.
        if (dataRequester == null)
            dataRequester = new AnalyticsDataRequester();
        dataRequester.sendFirebaseId(firebaseId);
    }

    /**
     * Removes the listener if present; the requester's listener is cleared whenever a non-null
     * listener is passed, whether or not it was the one given to it.
     */
    public void unregistGetUserIdListener(GetUerIdListener listener) {
        if (listener == null)
            return;

        if (userIdListeners.size() > 0) {
            synchronized (userIdListeners) {
                if (userIdListeners.contains(listener)) {

                    userIdListeners.remove(listener);
                }
            }
        }

        if (dataRequester != null)
            dataRequester.clearUserIdListener();
    }

    /**
     * UserIdCallback calls this with the afid held in SessionState once a user id is known.
     */
    public void setAppInstanceId(String appInstanceId) {
        if (dataRequester == null)
            dataRequester = new AnalyticsDataRequester();
        dataRequester.sendAfId(appInstanceId);
    }

    /**
     * Empty text, the literal text "null" and JSON that fails to parse all leave the stored config
     * unchanged, since any exception comes before the map is touched. On success the map holds
     * only the config id and the switches map parsed from the config data field.
     */
    public void applyConfig(String json) {

        if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
            try {
                JSONObject object = new JSONObject(json);
                String configId = object.optString(ParamKeys.KEY_CONFIG_ID);
                String configData = object.optString(ParamKeys.KEY_CONFIG_DATA);

                if (sessionState.configMap == null)
                    sessionState.configMap = new ConcurrentHashMap<String, Object>();

                Map<String, JSONObject> switches = parseJsonMap(configData);

                // Clear and both puts happen under the map's lock as one step for code that also
                // locks it; isSwitchEnabled reads without the lock, and a read between clear and
                // put finds no switches and returns true.
                synchronized (sessionState.configMap) {
                    sessionState.configMap.clear();
                    sessionState.configMap.put(ParamKeys.KEY_CONFIG_ID_MAP, configId);
                    sessionState.configMap.put(ParamKeys.KEY_SWITCHES, switches);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public SessionState getUserInfo() {
        return sessionState;
    }

    /**
     * Stamps the current time in preferences, so the next startup restores it, and in
     * SessionState, which isSessionExpired compares against.
     */
    public void touchSessionTime() {
        if (sessionState != null) {
            PreferenceStore.putLong(ParamKeys.KEY_LAST_REFRESH_TIME, System.currentTimeMillis());
            sessionState.lastSessionTime = System.currentTimeMillis();
        }
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Synchronized so that, of two concurrent checks on an expired session, only the first reports
     * it; the second sees the fresh stamp.
     */
    public synchronized boolean isSessionExpired() {
        if (sessionState != null && initialized.get()) {
            // A zero time means no session was ever stamped. A check that finds the session
            // expired stamps now and still reports expired. Before initialization this method
            // always returns false.
            if (sessionState.lastSessionTime == 0L) {
                touchSessionTime();
                return true;
            } else if (System.currentTimeMillis() - sessionState.lastSessionTime > 21595000L) {
                touchSessionTime();
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to enabled: true when the key is valid but there is no config, no switches map, no
     * entry for the key, or the entry is not a JSON object. An object entry is enabled only when
     * its KEY_SWITCH_ENABLED field is exactly "1"; optString gives "" for an absent field, so an
     * entry of {} turns the switch off. An invalid key returns false.
     */
    public boolean isSwitchEnabled(String configName) {

        if (!isValidKey(configName))
            return false;
        if (sessionState != null) {
            Map<String, Object> map = sessionState.configMap;

            if (map != null) {

                Object object = map.get(ParamKeys.KEY_SWITCHES);

                if (object != null && object instanceof Map) {
                    Map<String, Object> switches = (Map<String, Object>) object;
                    if (switches.containsKey(configName)) {
                        Object configObj = switches.get(configName);

                        if (configObj != null && configObj instanceof JSONObject) {
                            JSONObject config = (JSONObject) configObj;
                            String enabled = config.optString(ParamKeys.KEY_SWITCH_ENABLED);

                            if (enabled != null)
                                return enabled.equals("1");
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Delivers to every waiting listener, then empties the list, so each registration gets at most
     * one result; an empty id delivers nothing and leaves the listeners waiting.
     */
    public void notifyUserIdSuccess(String userId) {
        if (userIdListeners.size() <= 0)
            return;

        if (!TextUtils.isEmpty(userId)) {
            for (GetUerIdListener listener : userIdListeners) {
                listener.onSuccess(userId);
            }

            userIdListeners.clear();
        }
    }

    /**
     * An empty message delivers nothing and keeps the listeners queued for a later result.
     */
    public void notifyUserIdFailure(String message) {
        if (userIdListeners.size() <= 0)
            return;

        if (!TextUtils.isEmpty(message)) {
            for (GetUerIdListener listener : userIdListeners) {
                listener.onFail(message);
            }

            userIdListeners.clear();
        }
    }

    /**
     * After initialization the record becomes an order on the order queue; before it, the record
     * is buffered. A null record is ignored either way.
     */
    public void trackEvent(EventRecord record) {
        if (record != null && orderQueue != null && initialized.get()) {
            Order order = EventBuilder.toOrder(record);
            orderQueue.enqueue(order);
        } else if (record != null) {

            // buffer is full: drop the oldest events first
            if (pendingEvents.size() > MAX_PENDING_SIZE) {

                // i runs from 1 to 7, so each trim removes the seven oldest records: 513 buffered
                // become 506, and adding the new one makes 507.
                for (int i = 0; ++i < 8; ) {

                    pendingEvents.remove(0);
                }
            }

            pendingEvents.add(record);
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        // With no context yet, before init has run, the network counts as available.
        return (mContext != null) ? SdkUtils.isNetworkConnected(mContext) : true;
    }

    /**
     * A null listener means no request is made; otherwise the shared requester is created if
     * needed and does the request.
     */
    public void getPayUserLayer(PayUserLayerDataListener listener) {

        if (listener == null)
            return;

        if (dataRequester == null)
            dataRequester = new AnalyticsDataRequester();
        dataRequester.requestPayUserLayer(listener);
    }

    public void getAbTestData(String userId, UserAbTestDataListener listener) {
        if (listener == null)
            return;

        if (dataRequester == null)
            dataRequester = new AnalyticsDataRequester();
        dataRequester.requestAbTestData(userId, listener);
    }

    /**
     * Second stage of startup, run once app info is fetched: it settles the user id, then finishes
     * in afterUserIdSuccess. It holds the wrapper listener built in startSdk, not the caller's
     * listener.
     */
    class UserIdCallback implements SdkUtils.InfoCallback {
        private InitListener initListener;

        public UserIdCallback(InitListener listener) {
            initListener = listener;
        }

        /**
         * Ids are forwarded first. Then, if sending is allowed, the background hook runs and an
         * install event goes out when the session is new or expired. Buffered events are replayed
         * last. isSessionExpired also stamps the time, so a later check within the window returns
         * false.
         */
        final void afterUserIdSuccess() {

            if (ALYSDKConstant.DEBUG) {
                SdkLogger.debug("===> afterGetUserIdSuccess");
            }

            if (!TextUtils.isEmpty(sessionState.firebaseId)) {
                setFirebaseId(sessionState.firebaseId);
            }

            if (!TextUtils.isEmpty(sessionState.afid)) {
                setAppInstanceId(sessionState.afid);
            }

            if (SdkUtils.canSendData(mContext)) {
                if (initListener != null) {

                    String referrer = PreferenceStore.getString(ParamKeys.KEY_RECEIVE_REFERRER);
                    String userId = sessionState.userId;

                    if (ALYSDKConstant.DEBUG) {
                        SdkLogger.debug("===> SQL_KEY_RECEIVE_REFFER: " + referrer);
                        SdkLogger.debug("===> userId: " + userId);
                    }

                    initListener.doBackgroundOnIniting(referrer, userId);
                }

                if (isSessionExpired()) {
                    SdkApi.sendInstallEvent();
                }
            }

            if (pendingEvents.size() > 0) {

                try {
                    // Snapshotting and clearing first lets trackEvent refill pendingEvents without
                    // this loop reading its own additions.
                    Vector<EventRecord> tmp = new Vector<>(pendingEvents);
                    pendingEvents.clear();

                    // Each record from the snapshot goes back through trackEvent in its original
                    // order; if initialized is still false, the records return to pendingEvents.
                    for (int i = tmp.size(); i > 0; i--) {
                        trackEvent(tmp.remove(0));
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onInfo(String installInfo) {

            sessionState.installInfo = installInfo;

            // Three sources in turn: an id already in SessionState, one saved in preferences by an
            // earlier run, and finally a server request whose handler receives this callback to
            // continue.
            if (!TextUtils.isEmpty(getInstance().getUserInfo().userId)) {
                afterUserIdSuccess();
            } else {

                // Initialized here if needed, since the saved id is read from it.
                if (!PreferenceStore.isInitialized())
                    PreferenceStore.init(getInstance().getContext());

                String id = PreferenceStore.getString(ParamKeys.KEY_USER_ID);
                if (!TextUtils.isEmpty(id)) {

                    // Passes through setUserId with an empty cause so listeners are notified and
                    // the initialized flag is set just as for a freshly fetched id.
                    getInstance().setUserId(id, "");
                    afterUserIdSuccess();
                } else {

                    // Relies on dataRequester already existing, which refreshValues guarantees
                    // before this callback can run.
                    dataRequester.requestUserId(new UserIdResponseHandler(this));
                }
            }
        }
    }

    /**
     * Runs the startup steps in order on the caller's thread and ends with an asynchronous app
     * data request. Its initListener parameter is the wrapper from startSdk; the caller's own
     * listener is the field that setUserId reports to.
     */
    private void refreshValues(final InitListener initListener) {
        if (!ParamKeys.hasAllValues())
            SdkLogger.debug("freshValues failed, exist empty values.");

        startBackgroundTask();

        // Queued before any order from this run's events, so stored rows start from a fresh send
        // state.
        resetSendState();

        if (!ConnectivityMonitor.getInstance().isRegistered())
            ConnectivityMonitor.getInstance().register(mContext);

        // Combines the field with the persisted value, so a disable from an earlier run still
        // applies.
        sessionState.disabled = privacyDisabled || PreferenceStore.getInt(ParamKeys.KEY_PRIVACY_DISABLED) == 1;

        if (ALYSDKConstant.DEBUG) {
            SdkLogger.debug("===> xxx customerid: " + sessionState.customerId);
            SdkLogger.debug("===> xxx customerid: " + sessionState.customerId);
            SdkLogger.debug("===> xxx disableAccessPrivacyInfo: " + privacyDisabled);
            SdkLogger.debug("===> xxx disableAccessPrivacyInfo: " + privacyDisabled);
        }

        sessionState.sdkVersion = SdkUtils.getSdkVersion(mContext);

        // Restores the last stamped session time so isSessionExpired measures across restarts.
        sessionState.lastSessionTime = PreferenceStore.getLong(ParamKeys.KEY_LAST_REFRESH_TIME);

        if (!TextUtils.isEmpty(PreferenceStore.getString(ParamKeys.KEY_CI_FLAG))) {
            PreferenceStore.putString(ParamKeys.KEY_CI_FLAG, "_CI");
        }

        eventQueue.scheduleQuery();

        if (dataRequester == null)
            dataRequester = new AnalyticsDataRequester();

        // Without a network the id fails at once: listeners get "no network", initialized stays
        // false, no app data or id request is made, and events keep buffering until startSdk runs
        // again.
        if (!isNetworkAvailable()) {
            AnalysisController.getInstance().setUserId("", "no network");
            if (initListener != null) initListener.doSomethingAfterInit(false, "no network");
            return;
        }

        // Both outcomes clear the request and go on to fetchAppInfo; only a response replaces the
        // stored config, so after a failure the switches keep their previous values or defaults.
        dataRequester.requestAppData(new HttpCallback() {

            @Override
            public void onResponse(String orderedObject, int resultCode) {
                dataRequester.clearAppDataRequest();

                AnalysisController.getInstance().applyConfig(orderedObject);

                SdkUtils.fetchAppInfo(mContext, new UserIdCallback(initListener));
            }

            @Override
            public void onFailure(String reason, int code) {
                dataRequester.clearAppDataRequest();

                SdkUtils.fetchAppInfo(mContext, new UserIdCallback(initListener));
            }
        });
    }

    /**
     * Same pattern as the other layer requests: nothing without a listener, otherwise the shared
     * requester handles it.
     */
    public void getUserAdLayer(UserAdLayerDataListener listener) {

        if (listener == null)
            return;

        if (dataRequester == null)
            dataRequester = new AnalyticsDataRequester();
        dataRequester.requestUserAdLayer(listener);
    }

    public void getUserDlLayer(String content, UserDlLayerDataListener listener) {

        if (listener == null)
            return;

        if (dataRequester == null)
            dataRequester = new AnalyticsDataRequester();
        dataRequester.requestUserDlLayer(content, listener);
    }

    /**
     * A null order, or no queue, is ignored without an error.
     */
    public void enqueueOrder(Order order) {
        if (order == null)
            return;
        if (orderQueue != null) {
            orderQueue.enqueue(order);
        }
    }

    /**
     * A non-empty id is saved in memory and preferences, delivered to waiting listeners, and
     * followed by retryAfterUserId on the event queue. The initialized flag and the caller's
     * listener change only when startSdk stored a non-null listener. An empty id is a failure that
     * carries cause, or "setUserId error" when cause is empty.
     */
    public void setUserId(String userId, String cause) {
        if (!TextUtils.isEmpty(userId)) {
            sessionState.userId = userId;

            PreferenceStore.putString(ParamKeys.KEY_USER_ID, userId);

            notifyUserIdSuccess(userId);

            eventQueue.retryAfterUserId();

            if (initListener != null) {
                initialized.set(true);
                initListener.doSomethingAfterInit(true, userId);
            }
        } else {
            if (TextUtils.isEmpty(cause))
                cause = "setUserId error";

            SdkLogger.error("===> setUserId error: " + cause);

            notifyUserIdFailure(cause);

            if (initListener != null) {
                initialized.set(false);
                initListener.doSomethingAfterInit(false, cause);
            }
        }
    }

    /**
     * Ignored once initialized. init must come first because it provides the context that the
     * order database, its observer registration and refreshValues need. Calls made while startup
     * is still in flight are not blocked, since initialized turns true only in setUserId.
     */
    public void startSdk(Context context, String appId, String appKey, boolean isTest,
                         final InitListener initListener) {
        if (initialized.get()) {
            return;
        }

        try {
            init(context);
            this.initListener = initListener;

            ALYSDKConstant.USE_TEST_SERVER = isTest;

            this.sessionState.appKey = appKey;
            this.sessionState.pid = appId;
            // The database file name joins ParamKeys.DB_NAME_PREFIX, a base name derived from the
            // context, and ".db".
            this.orderQueue.init(this.mContext, ParamKeys.DB_NAME_PREFIX + SdkUtils.getDbBaseName(mContext) + ".db",
                    StoreConfig.DB_VERSION);
            this.orderQueue.registerObserver(ParamKeys.TABLE_NAME, this);

            // The wrapper forwards only the background hook to the caller; failures on this path
            // are just logged, while the caller's doSomethingAfterInit is reached through the
            // stored field in setUserId.
            refreshValues(new InitListener() {
                public void doBackgroundOnIniting(String referrer, String userId) {
                    if (initListener != null)
                        initListener.doBackgroundOnIniting(referrer, userId);
                }

                public void doSomethingAfterInit(boolean isSuccess, String message) {

                    if (!isSuccess) {
                        SdkLogger.error("===> failed to init.");
                    }
                }
            });
        } catch (Throwable e) {
            // Leaves initialized false so a later startSdk call can start over.
            initialized.set(false);
        }
    }

    /**
     * Throwables are swallowed, so startSdk goes on even if part of setup failed; a null context
     * throws on the first line, before anything is set.
     */
    private void init(Context context) {

        try {
            // The application context is kept instead of the caller's, so the singleton holds no
            // short-lived context.
            mContext = context.getApplicationContext();

            // mHandler posts to this dedicated worker thread, never the caller's thread. A start
            // again after a failed one keeps the thread it made.
            if (mHandler == null) {
                HandlerThread worker = new HandlerThread("analysis_controller");
                worker.start();
                mHandler = new Handler(worker.getLooper());
            }

            // Makes this controller the queue's NetworkSession, so the queue queries network state
            // and user id through the methods here.
            eventQueue.setNetworkSession(this);

            if (!PreferenceStore.isInitialized())
                PreferenceStore.init(mContext);
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean hasUserId() {
        return !TextUtils.isEmpty(getUserInfo().userId);
    }

    /**
     * Throttles queries: a call within 12 ms of the last accepted one is ignored, and the first
     * call passes because lastRefreshTime starts at 0.
     */
    @Override
    public void refreshSession(String id) {
        if (lastRefreshTime > 0) {
            if (System.currentTimeMillis() - lastRefreshTime < 12) {
                return;
            }
        }

        lastRefreshTime = System.currentTimeMillis();

        if (eventQueue != null) {
            eventQueue.scheduleQuery();
        }
    }

    /**
     * 发送转化数据
     *
     * @param conversionData
     */
    public void sendConversionData(Map<String, Object> conversionData, AFConversionDataResultListener listener) {

        // A null or empty map is rejected with a log before any JSON conversion; otherwise the
        // map's JSON text goes to requestConversionData, which makes no request when listener is
        // null.
        if (conversionData == null || conversionData.isEmpty()) {

            SdkLogger.error("conversionData should not be null or empty");
            return;
        }

        requestConversionData(MapUtils.toJson(conversionData), listener);
    }

    /**
     * Wraps the callback and its argument in an order so it runs through the order queue like the
     * SQL orders; nothing happens without a queue.
     */
    @Override
    public void runOnDbThread(QueryCallback callback, Object argument) {
        if (orderQueue != null) {
            Order order = OrderFactory.voidCallOrder(callback, argument);
            orderQueue.enqueue(order);
        }
    }

    /**
     * A null listener is caught later, in getUserDlLayer, after the map has already been
     * converted.
     */
    public void sendDlLayerData(Map<String, Object> dataMap, UserDlLayerDataListener listener) {

        if (dataMap == null || dataMap.isEmpty()) {

            SdkLogger.error("conversionData should not be null or empty");
            return;
        }

        // The JSON form of the map is passed as the content argument.
        getUserDlLayer(MapUtils.toJson(dataMap), listener);
    }

    /**
     * No request without a listener, since the result is delivered only through it; the requester
     * is created if needed.
     */
    public void requestConversionData(String conversionData, AFConversionDataResultListener listener) {

        if (listener == null)
            return;

        if (dataRequester == null)
            dataRequester = new AnalyticsDataRequester();
        dataRequester.requestConversionData(conversionData, listener);
    }
}
