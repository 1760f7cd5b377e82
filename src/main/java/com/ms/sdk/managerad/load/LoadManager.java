/*
 * Tracks ad loads for one process, one adapter per affiliate key: putAdToLoad first answers from
 * the loaded set, then from a pending load or a still-valid cached adapter, and only then creates
 * an adapter and starts a real load. Adapter results come back through loadAdapter's callback,
 * which moves keys from loadingAds to loadedAds and fans the result out to every listener
 * registered for that key. A self-rescheduling checker on the work thread also polls pending
 * entries every 10 seconds, promoting adapters that became valid and reporting those pending 120
 * seconds or more. All maps are keyed by MsAffInfo.getPrimaryKey(), so the same key must be used
 * when querying loaded ads.
 */
package com.ms.sdk.managerad.load;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.debug.DebugLog;
import com.ms.sdk.debug.DebugSwitch;
import com.ms.sdk.factory.base.BaseAdapterFactory;
import com.ms.sdk.managerad.config.ConfigItem;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.RunWrapper;
import com.openup.common.base.string.BaseStrTable;
import com.openup.common.base.utils.BaseHelper;
import com.openup.common.base.utils.BaseTrackingHelper;
import com.openup.common.tool.LogHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoadManager {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile LoadManager instance;
    private String placementId;
    /**
     * True while a timeoutChecker run is queued or running; scheduleTimeoutCheck uses it so at
     * most one chain of checks is posted at a time.
     */
    private boolean timeoutScheduled;
    /**
     * Adapters ready to show; each entry was stamped with a request id and loaded time when it was
     * added.
     */
    private final Map<String, MsBaseAdapter> loadedAds = new ConcurrentHashMap<>();
    /**
     * Pending loads; the entry's timestamp drives both the 120 s timeout report and the 5 minute
     * drop in checkLoading.
     */
    private final Map<String, LoadEntry> loadingAds = new ConcurrentHashMap<>();
    /**
     * Every adapter created by the factory stays here under its key, so a later request reuses it
     * instead of creating a new one.
     */
    private final Map<String, MsBaseAdapter> cachedAds = new ConcurrentHashMap<>();
    private final Map<String, MsAffInfo> affInfos = new ConcurrentHashMap<>();
    private final Map<String, String> failedKeys = new ConcurrentHashMap<>();
    /**
     * Listeners per key; several callers asking for the same key all share one load and each hears
     * its outcome.
     */
    private final Map<String, CopyOnWriteArrayList<LoadCallback<MsAffInfo>>> callbacks = new ConcurrentHashMap<>();

    public static LoadManager getInstance() {
        if (instance == null) {
            synchronized (LoadManager.class) {
                if (instance == null) {
                    instance = new LoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passing true starts the periodic check if none is queued; passing false only cancels a
     * queued check that is not currently running per isRunning.
     */
    public void setTimeoutCheck(boolean enable) {
        if (enable) {
            scheduleTimeoutCheck();
            return;
        }
        if (timeoutScheduled && !timeoutChecker.isRunning()) {
            BaseHelper.removeOnWorkThread(timeoutChecker);
            timeoutScheduled = false;
        }
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Returns true only for a non-empty id equal to the stored one; a null stored id makes every
     * query false.
     */
    public boolean isPlacementId(String placementId) {
        if (placementId == null || placementId.isEmpty() || this.placementId == null
                || !this.placementId.equals(placementId)) {
            return false;
        }
        return true;
    }

    /**
     * Registers the callback before any check, so a caller that joins a pending load still
     * receives the later result from loadAdapter. A caller answered by checkLoaded, checkLoading
     * or the cache path is told synchronously on its own thread. Failures anywhere are caught and
     * only logged through reportLoadException, so the callback may never hear of them.
     */
    public void putAdToLoad(ConfigItem config, MsAffInfo affInfo, LoadCallback<MsAffInfo> callback) {
        try {
            String affKey = affInfo.getPrimaryKey();
            addCallback(affKey, callback);
            affInfos.put(affKey, affInfo);
            // A valid loaded adapter ends the request; an invalid one is removed inside
            // checkLoaded, and the request continues to a fresh load.
            if (checkLoaded(affKey, affInfo, callback)) {
                LogHelper.i("key : " + affKey + " is in loadedads ,return ");
                return;
            }
            // Returns true both when the pending adapter has just become valid and when the load
            // is still in flight; false lets a new load start.
            if (checkLoading(config, affKey, affInfo, callback)) {
                LogHelper.i("key : " + affKey + " is in loading ,return ");
                return;
            }
            MsBaseAdapter adapter = null;
            synchronized (cachedAds) {
                if (cachedAds.containsKey(affKey)) {
                    adapter = cachedAds.get(affKey);
                }
                // A cached adapter that is no longer valid is kept in the adapter variable, so the
                // factory is skipped below and the same adapter object is loaded again.
                if (adapter != null && adapter.isValid()) {
                    markAsLoaded(affKey, adapter);
                    LogHelper.w("LoadManager  mCacheAds affInfo" + affInfo.mAffKey);
                    notifyLoadSuccess(config, affInfo, adapter);
                    callback.onLoaded(affInfo);
                    LogHelper.i(
                            "mCacheAds judge   " + affKey + " is valid, " + "mLoadedAds size:" + loadedAds.size()
                                    + ", mCachedAds" + " size:" + cachedAds.size() + "requestId :" + adapter.getRequestId());
                    return;
                }
            }

            if (adapter == null) {
                // The factory is chosen by the config's ad type and the adapter by the affiliate
                // name; a null result ends the request with an error to this caller only.
                adapter = BaseAdapterFactory.getFactory(config.getAdType()).createAdapter(affInfo.mAffName);
                if (adapter == null) {
                    LogHelper.w("LoadManager MsAdapterFactory return null with: " + affInfo.mAffName, null);
                    callback.onError(affInfo, "adapter_factory_return_null");
                    LogHelper.e("adapter_factory_return_null");
                    return;
                }
                cachedAds.put(affKey, adapter);
            }

            adapter.setAffInfo(affInfo);
            // Reuses any existing entry for the key and resets its timestamp, which restarts both
            // timeout clocks for this key.
            LoadEntry entry = obtainLoadEntry(config, affKey, adapter);
            loadingAds.put(affKey, entry);
            // The entry is placed in loadingAds before scheduling, so the first check run finds
            // work instead of clearing the flag and stopping.
            scheduleTimeoutCheck();
            reportLoad(config, affInfo);
            loadAdapter(adapter, affKey, config, affInfo);
            logBeginLoad(config, affInfo, adapter);
        } catch (Throwable e) {
            reportLoadException(config, affInfo, e, "putAdToLoad() has an exception:");
        }
    }

    /**
     * Returns a filled entry but does not store it; the caller puts it in loadingAds.
     */
    private LoadEntry obtainLoadEntry(ConfigItem config, String affKey, MsBaseAdapter adapter) {
        LoadEntry entry = loadingAds.get(affKey);
        if (entry == null) {
            entry = new LoadEntry();
        }
        entry.adapter = adapter;
        entry.config = config;
        entry.timestamp = System.currentTimeMillis();
        return entry;
    }

    /**
     * The anonymous callback captures affKey, config and affInfo from this call, while the adapter
     * reports back with an adToken that the handlers use to look up the cache, listeners and
     * infos.
     */
    private void loadAdapter(MsBaseAdapter adapter, String affKey, ConfigItem config, MsAffInfo affInfo) {
        adapter.load(new com.ms.sdk.adapter.callback.LoadCallback<String>() {

            @Override
            public void onLoaded(String adToken) {
                handleLoaded(adToken);
            }

            @Override
            public void onError(String adToken, String message) {
                handleError(adToken, message);
            }

            @Override
            public void onBidded(String adToken, double bidPrice, String token, String cur) {
                handleBidded(adToken, bidPrice, token, cur);
            }

            // Looks up the adapter by adToken in cachedAds; if none is found, nothing is marked
            // loaded and no listener is told.
            public void handleLoaded(String adToken) {
                failedKeys.remove(adToken);
                MsBaseAdapter adapter = cachedAds.get(adToken);
                if (adapter == null) {
                    LogHelper.w("LoadManager LoadCallback: " + adToken + " from cache is null, key:" + affKey);
                } else {
                    markAsLoaded(adToken, adapter);
                    notifyLoadSuccess(config, affInfo, adapter);
                    // Marking as loaded and reporting happen on the adapter's callback thread;
                    // only the listener fan-out is posted to the work thread.
                    BaseHelper.runOnWorkThread(new RunWrapper("loadAdapterNow onLoaded") {
                        @Override
                        public void run() {
                            showLog();
                            try {
                                // Listeners are notified on the work thread, so they must not
                                // assume they run on the thread that called putAdToLoad.
                                CopyOnWriteArrayList<LoadCallback<MsAffInfo>> list = callbacks.get(adToken);
                                if (list != null && !list.isEmpty()) {
                                    for (LoadCallback<MsAffInfo> call : list) {
                                        call.onLoaded(affInfos.get(adToken));
                                    }
                                }
                            } catch (Throwable e) {
                                reportLoadException(config, affInfo, e,
                                        "after load success, callback.onLoaded() " + "runOnWorkThread exception:");
                            }
                        }
                    });
                }
            }

            // Ignored when the token is neither cached nor pending. Otherwise the key leaves
            // loadingAds but stays in cachedAds, so the next putAdToLoad reuses that adapter.
            public void handleError(String adToken, String message) {
                MsBaseAdapter adapter = cachedAds.get(adToken);
                if (!cachedAds.containsKey(adToken) && !loadingAds.containsKey(adToken)) {
                    LogHelper.w(
                            "LoadManager LoadCallback, adToken: " + adToken + " from cache is null, key: " + affKey);
                    return;
                }

                loadingAds.remove(adToken);
                // Records the failure under the captured affKey; handleLoaded clears it under
                // adToken.
                failedKeys.put(affKey, "");
                reportLoadNok(affKey, affInfo, config);

                BaseHelper.runOnWorkThread(new RunWrapper("loadAdapterNow error") {
                    @Override
                    public void run() {
                        showLog();
                        try {
                            if (DebugSwitch.isEnabled()) {
                                DebugLog.logFailure(config.getAdType() == MsAdType.REWARDVIDEO,
                                        new String[]{config.getUpPlacement(), affInfo.mAffJson,
                                                "load fail, message: " + message, null});
                            }

                            CopyOnWriteArrayList<LoadCallback<MsAffInfo>> list = callbacks.get(adToken);
                            if (list != null && !list.isEmpty()) {
                                for (LoadCallback<MsAffInfo> call : list) {
                                    call.onError(affInfos.get(adToken), message);
                                }
                            }
                        } catch (Throwable e) {
                            reportLoadException(config, affInfo, e,
                                    "after load fail, callback.onError() " + "runOnWorkThread exception:");
                        }
                    }
                });
            }

            // Runs on the work thread pool rather than the single work thread, so bid notices may
            // run concurrently with load or error notices for the same key. Listener exceptions
            // are swallowed.
            public void handleBidded(String adToken, double bidPrice, String token, String cur) {

                BaseHelper.runInWorkThreadPool(new RunWrapper("onBidded") {

                    @Override
                    public void run() {
                        showLog();
                        try {
                            CopyOnWriteArrayList<LoadCallback<MsAffInfo>> list = callbacks.get(adToken);
                            if (list != null && !list.isEmpty())
                                for (LoadCallback<MsAffInfo> call : list) {
                                    call.onBidded(affInfos.get(adToken), bidPrice, token, cur);
                                }
                        } catch (Throwable e) {

                        }
                    }
                });

            }

        });
    }

    /**
     * Sends the load-failure tracking event with the URL-encoded affiliate JSON and the placement
     * id; any exception, such as an encoding failure, is swallowed so reporting never breaks the
     * load path.
     */
    private void reportLoadNok(final String key, MsAffInfo msAffInfo, ConfigItem config) {
        try {
            HashMap<String, String> p = new HashMap<String, String>();
            p.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info,
                    URLEncoder.encode(msAffInfo.mAffJson, BaseStrTable.Base_Param_NAME_UTF8));
            p.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, config.getUpPlacement());
            BaseTrackingHelper.build()
                    .setKey(buildEventKey(config, AdsStrTable.ADS_MAP_KEY_NAME_LOADNOK))
                    .addParams(p)
                    .log();
        } catch (Throwable t) {
        }
    }

    /**
     * Synchronized on this instance, so success logging and reporting from the adapter callback,
     * the timeout checker and the synchronous paths do not interleave.
     */
    private synchronized void notifyLoadSuccess(ConfigItem config, MsAffInfo affInfo, MsBaseAdapter adapter) {
        logLoadSuccess(config, affInfo, adapter);
    }

    private void logLoadSuccess(ConfigItem config, MsAffInfo affInfo, MsBaseAdapter adapter) {
        if (DebugSwitch.isEnabled()) {
            DebugLog.logSuccess(config.getAdType() == MsAdType.REWARDVIDEO,
                    new String[]{config.getUpPlacement(), affInfo.mAffJson,
                            "load success, loading size:" + loadingAds.size() + ", loaded size:" + loadedAds.size()
                                    + ", cached size:" + cachedAds.size(), "request id " + adapter.getRequestId()});
        }
        reportLoadOk(config, affInfo, adapter);
    }

    /**
     * Adds the request id, which markAsLoaded or the checker has just generated, and, for reward
     * video only, the adapter's load duration in milliseconds as text.
     */
    private void reportLoadOk(ConfigItem config, MsAffInfo info, MsBaseAdapter adapter) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info,
                    URLEncoder.encode(info.mAffJson, BaseStrTable.Base_Param_NAME_UTF8));
            params.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, config.getUpPlacement());
            params.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, adapter.getRequestId());
            if (config.getAdType() == MsAdType.REWARDVIDEO) {
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___load_time, adapter.getLoadCostMillis() + "");
            }
            BaseTrackingHelper.build()
                    .setKey(buildEventKey(config, AdsStrTable.ADS_MAP_KEY_NAME_LOADOK))
                    .addParams(params)
                    .log();
        } catch (Throwable t) {
        }
    }

    /**
     * Synchronized so two callers registering for one key cannot each build a separate list and
     * lose one listener. An absent or empty list is replaced by a new one; contains() uses equals,
     * so the same listener added twice is kept once.
     */
    private synchronized void addCallback(String key, LoadCallback<MsAffInfo> callback) {
        CopyOnWriteArrayList<LoadCallback<MsAffInfo>> list = callbacks.get(key);
        if (list == null || list.isEmpty()) {
            list = new CopyOnWriteArrayList<>();
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
        callbacks.put(key, list);
    }

    // Periodically checks loading ads: moves finished ones to the loaded set and reports timeouts.
    private RunWrapper timeoutChecker = new RunWrapper("loadmanager runwrapper") {
        @Override
        public void run() {
            // The whole pass holds the loadingAds lock, which checkLoading also takes, so a new
            // request for a key waits while a check is running.
            showLog();
            synchronized (loadingAds) {
                if (loadingAds.size() == 0) {
                    timeoutScheduled = false;
                    return;
                }
                // Iterates over a copy of the keys because entries are removed during the loop.
                List<String> keys = new ArrayList<String>(loadingAds.keySet());
                for (String key : keys) {
                    LoadEntry entry = loadingAds.get(key);
                    CopyOnWriteArrayList<LoadCallback<MsAffInfo>> list = callbacks.get(key);
                    if (entry == null || entry.adapter == null) {
                        loadingAds.remove(key);
                        for (LoadCallback<MsAffInfo> call : list) {
                            call.onError(affInfos.get(key), "adapter load failed, null adapter object.");
                        }
                        continue;
                    }
                    // Already loaded through another path only needs removal from loadingAds. A
                    // newly valid adapter is promoted here with the same steps as markAsLoaded,
                    // and its listeners are told on this work thread.
                    if (loadedAds.containsKey(key) || entry.adapter.isValid()) {
                        loadingAds.remove(key);
                        if (!loadedAds.containsKey(key)) {
                            entry.adapter.generateRequestId();
                            entry.adapter.setLoadedTimestamp(System.currentTimeMillis());
                            loadedAds.put(key, entry.adapter);
                            notifyLoadSuccess(entry.config, affInfos.get(key), entry.adapter);
                            for (LoadCallback<MsAffInfo> call : list) {
                                call.onLoaded(affInfos.get(key));
                            }

                            if (DebugSwitch.isEnabled()) {
                                DebugLog.logSuccess(entry.config.getAdType() == MsAdType.REWARDVIDEO,
                                        new String[]{entry.config.getUpPlacement(), affInfos.get(key).mAffJson,
                                                key + " loaded during timeout"
                                                        + " checking, loaded size:" + loadedAds.size() + ", cache size:"
                                                        + cachedAds.size(),
                                                " mcacheads ===" + Arrays.toString(cachedAds.entrySet().toArray()),
                                                "request id is" + entry.adapter.getRequestId()});
                            }
                        }
                        continue;
                    }
                    // At 120 000 ms or more since the entry's timestamp, each listener gets
                    // AD_LOAD_TIME_OUT. Example: an entry stamped at 0 ms and checked at 125 000
                    // ms gives an elapsed time of 125 000 ms, which is at least 120 000, so the
                    // error is sent. The entry stays in loadingAds, so later passes send it again
                    // until the entry leaves.
                    if (System.currentTimeMillis() - entry.timestamp >= 120 * 1000) {
                        for (LoadCallback<MsAffInfo> call : list) {
                            call.onError(affInfos.get(key), "AD_LOAD_TIME_OUT");
                        }
                    }
                }

                if (loadingAds.size() == 0) {
                    timeoutScheduled = false;
                } else {
                    // Reschedules itself every 10 seconds while anything is still pending;
                    // timeoutScheduled stays true for the whole chain.
                    BaseHelper.runOnWorkThread(timeoutChecker, 10 * 1000);
                }
            }
        }
    };

    /**
     * Removing first prevents a second queued copy if the flag was cleared while a run was still
     * queued.
     */
    private void scheduleTimeoutCheck() {
        if (!timeoutScheduled) {
            timeoutScheduled = true;
            BaseHelper.removeOnWorkThread(timeoutChecker);
            BaseHelper.runOnWorkThread(timeoutChecker, 10 * 1000);
        }
    }

    /**
     * Returns true only for a valid loaded adapter and tells the caller directly. A null or
     * invalid entry is removed, and its adapter is destroyed only if it was never shown.
     */
    private boolean checkLoaded(String key, MsAffInfo affInfo, LoadCallback<MsAffInfo> callback) {
        synchronized (loadedAds) {
            if (loadedAds.containsKey(key)) {
                MsBaseAdapter adapter = loadedAds.get(key);
                if (adapter == null || !adapter.isValid()) {
                    if (adapter != null && !adapter.isShown()) {
                        adapter.destroy();
                    }
                    loadedAds.remove(key);
                } else {
                    callback.onLoaded(affInfo);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A false result always means the caller must start a new load: either no entry exists, or a
     * stale one was removed and destroyed. Example: with a timestamp 301 000 ms old, 301 000 is
     * greater than 300 000, so the entry is dropped.
     */
    private boolean checkLoading(ConfigItem config, String affKey, MsAffInfo affInfo,
                                 LoadCallback<MsAffInfo> callback) {
        synchronized (loadingAds) {
            if (loadingAds.containsKey(affKey)) {
                LoadEntry entry = loadingAds.get(affKey);
                if (entry != null && entry.adapter != null && entry.adapter.isValid()) {
                    markAsLoaded(affKey, entry.adapter);
                    notifyLoadSuccess(config, affInfo, entry.adapter);
                    callback.onLoaded(affInfo);
                    return true;
                }
                // Drop a load that has been pending for more than five minutes.
                if (entry != null && entry.timestamp > 0
                        && System.currentTimeMillis() - entry.timestamp > 5 * 60 * 1000) {
                    loadingAds.remove(affKey);
                    if (entry.adapter != null) {
                        entry.adapter.destroy();
                    }
                } else if (entry != null) {
                    // Still pending: this caller's callback is registered and hears its result.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Request id and timestamp are set before the put, so readers of loadedAds see a stamped
     * adapter; the key leaves loadingAds last.
     */
    private void markAsLoaded(String key, MsBaseAdapter adapter) {
        adapter.generateRequestId();
        adapter.setLoadedTimestamp(System.currentTimeMillis());
        loadedAds.put(key, adapter);
        loadingAds.remove(key);
    }

    private void logBeginLoad(ConfigItem config, MsAffInfo affInfo, MsBaseAdapter adapter) {
        if (DebugSwitch.isEnabled()) {
            DebugLog.logLoadStart(config.getAdType() == MsAdType.REWARDVIDEO, config.getUpPlacement(),
                    affInfo.mAffJson, "begin to load ad, the mLoadingAds is:"
                            + Arrays.toString(loadingAds.entrySet().toArray()) + ", mLoadedAds is:" + Arrays
                            .toString(loadedAds.entrySet().toArray()) + ", mCachedAds is:" + Arrays.toString(
                            cachedAds.entrySet().toArray()),
                    adapter.getRequestId());
        }
    }

    /**
     * Returns the live map itself, so callers' changes act directly on this manager's loaded set.
     */
    public Map<String, MsBaseAdapter> getLoadedAds() {
        return loadedAds;
    }

    public boolean isAdLoaded(String key) {
        return loadedAds.containsKey(key);
    }

    public MsBaseAdapter getLoadedAd(String adToken) {
        return loadedAds.get(adToken);
    }

    /**
     * Removes the key when its adapter is valid or absent; an invalid adapter is left in place,
     * where checkLoaded later removes it and destroys it if it was not shown.
     */
    public void removeLoadedAd(String key) {
        MsBaseAdapter adapter = loadedAds.get(key);
        if (adapter != null && !adapter.isValid()) {
            return;
        }
        loadedAds.remove(key);
    }

    /**
     * Prefixes the event by ad type, e.g. INTERSTITIAL with event E gives "_NEW_IL_E" and
     * REWARDVIDEO gives "_NEW_RDA_E"; any other type, or an exception, returns an empty string.
     */
    private String buildEventKey(ConfigItem config, String event) {
        try {
            if (config.getAdType() == MsAdType.INTERSTITIAL) {
                return "_NEW_IL_" + event;
            }
            if (config.getAdType() == MsAdType.REWARDVIDEO) {
                return "_NEW_RDA_" + event;
            }
        } catch (Throwable t) {
        }
        return "";
    }

    /**
     * Sends the load-start tracking event right before the adapter's load is called; like the
     * other reporters it swallows every exception.
     */
    private void reportLoad(ConfigItem config, MsAffInfo affInfo) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info,
                    URLEncoder.encode(affInfo.mAffJson, BaseStrTable.Base_Param_NAME_UTF8));
            params.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, config.getUpPlacement());
            BaseTrackingHelper.build()
                    .setKey(buildEventKey(config, AdsStrTable.ADS_MAP_KEY_NAME_LOAD))
                    .addParams(params)
                    .log();
        } catch (Throwable t) {
        }
    }

    /**
     * Logs only when the debug switch is on; otherwise exceptions caught by the callers leave no
     * trace.
     */
    private void reportLoadException(ConfigItem config, MsAffInfo affInfo, Throwable t, String msg) {
        if (DebugSwitch.isEnabled()) {
            DebugLog.logFailure(config.getAdType() == MsAdType.REWARDVIDEO,
                    new String[]{config.getUpPlacement(), affInfo.mAffJson, msg + t, null});
        }
    }


    /**
     * Pairs the pending adapter with the config it was requested under, so the checker can report
     * with the right ad type and placement, and with the start time in epoch milliseconds.
     */
    private class LoadEntry {
        MsBaseAdapter adapter;
        ConfigItem config;
        long timestamp;
    }

}
