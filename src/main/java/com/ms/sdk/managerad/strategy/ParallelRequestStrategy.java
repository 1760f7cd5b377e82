/*
 * Runs parallel ad requests for one placement config through a shared LoadManager. setConfigItem
 * turns the config's affInfo list into request groups, and load, preload and peek post one
 * reusable runnable that calls fillUp. fillUp asks LoadManager to load the head of each group on
 * the load thread pool, with a single shared callback. peek walks the config order and returns the
 * first valid loaded adapter, dropping invalid ones. Failures go through the callback, which may
 * request the next group member once and schedule delayed reloads under RetryPolicy, counting
 * attempts per primary key. A successful load clears that count.
 */
package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.managerad.config.ConfigItem;
import com.ms.sdk.managerad.load.LoadCallback;
import com.ms.sdk.managerad.load.LoadManager;
import com.ms.sdk.managerad.policy.RetryPolicy;
import com.openup.common.RunWrapper;
import com.openup.common.base.utils.BaseHelper;
import com.openup.common.tool.LogHelper;
import com.openup.env.EnvChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ParallelRequestStrategy implements RequestStrategy {
    
    /**
     * Static and volatile, so every instance shares it; peek refills it when null and each fill
     * task reassigns it from LoadManager.getInstance().
     */
    private static volatile LoadManager loadManager = LoadManager.getInstance();
    
    /**
     * Maps each configured affInfo to its group; loadAd, the error handler and
     * doAfterAdapterShowed look the group up here and skip group bookkeeping when the lookup
     * returns null.
     */
    private Map<MsAffInfo, AffInfoGroup> groupMap = new ConcurrentHashMap<>();
    /**
     * Primary key to number of retries already scheduled; reloadAd compares it with the
     * RetryPolicy maximum, a successful load removes the entry, and the error handler seeds 1 for
     * a next group member.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();
    
    private ConfigItem configItem;
    private LoadCallback<MsAffInfo> loadCallback;
    private RunWrapper loadRunnable;
    /**
     * Size of the current config's affInfo list; zero acts as a stop flag read by fillUp, loadAd
     * and the error handler, so clearing the config halts work that is already queued.
     */
    private int initNumber;
    
    /**
     * Snapshot of the config list; containsAffKey checks it so callbacks for affInfos dropped by a
     * newer config are ignored.
     */
    private final List<MsAffInfo> pendingAffInfos =
            Collections.synchronizedList(new ArrayList<>());
    /**
     * Groups whose first member each fill requests; the reset in setConfigItem and
     * collectGroupHeads both lock on this list.
     */
    private final List<AffInfoGroup> groups =
            Collections.synchronizedList(new ArrayList<>());
    private final List<String> affKeys =
            Collections.synchronizedList(new ArrayList<>());
    /**
     * Held true by a running fill task so overlapping fill tasks do not submit the same group
     * heads twice.
     */
    private AtomicBoolean isFilling = new AtomicBoolean(false);
    private AffInfoGroup currentGroup;
    
    /**
     * The callback and runnable are built before the config is applied, so the first load has
     * both; the callback captures the application context, which later aggregated loads and
     * retries use.
     */
    public ParallelRequestStrategy(ConfigItem configItem) {
        if (loadCallback == null) {
            initCallback(MsSDK.getContext().getApplicationContext());
        }
        if (loadRunnable == null) {
            createLoadRunnable();
        }
        setConfigItem(configItem);
    }
    
    /**
     * Reused runnable posted to the work thread; it logs and calls fillUp, which moves the real
     * work onto the load thread pool. It lives until a null config clears it.
     */
    private void createLoadRunnable() {
        if (loadRunnable == null) {
            loadRunnable = new RunWrapper("mLoadRunnable") {
                @Override
                public void run() {
                    showLog();
                    fillUp(MsSDK.getContext());
                }
            };
        }
    }
    
    /**
     * A new reference that passes isSameConfig returns early and keeps groups, order and retry
     * counts; anything else clears all request state and rebuilds it from the new list.
     */
    @Override
    public void setConfigItem(ConfigItem configItem) {
        LogHelper.i("requestStrategy setConfigItem " + configItem);
        if (this.configItem != configItem) {
            if (this.configItem != null) {
                if (isSameConfig(configItem, this.configItem)) {
                    return;
                }
            }
            this.configItem = configItem;
            isFilling.set(false);
            // The clear runs under the groups lock, so collectGroupHeads sees either the old group
            // list or an empty one, never part of each.
            synchronized (groups) {
                pendingAffInfos.clear();
                groups.clear();
                groupMap.clear();
                affKeys.clear();
                retryCounts.clear();
                currentGroup = null;
            }
            // With no config, initNumber 0 stops queued tasks at their next check, and removing
            // the runnable cancels a posted fill; load and preload return before recreating it
            // while the config is null.
            if (this.configItem == null) {
                initNumber = 0;
                if (loadRunnable != null) {
                    BaseHelper.removeOnWorkThread(loadRunnable);
                    loadRunnable = null;
                }
            } else {
                // Example: a list [A, B, C] gives initNumber 3; an empty list leaves initNumber 0
                // and returns with everything cleared.
                initNumber = this.configItem.getAffInfos().size();
                if (initNumber == 0) {
                    LogHelper.w("mInitNumber == 0， 结束当前广告层的任何请求");
                    return;
                }
                if (this.configItem.getAffInfos().isEmpty()) {
                    LogHelper.w("当前联盟列表为空， 结束当前广告层的任何请求");
                    initNumber = 0;
                    return;
                }
                if (this.configItem.getAffInfos() != null) {
                    // pendingAffInfos keeps config order. peek walks it in this order and returns
                    // the first valid loaded ad.
                    pendingAffInfos.addAll(this.configItem.getAffInfos());
                }
                // Each affInfo gets its own one-member group, so [A, B, C] yields [A], [B], [C]
                // with groupMap A to [A], B to [B], C to [C].
                ArrayList<AffInfoGroup> affInfoGroups =
                        new ArrayList<>(pendingAffInfos.size());
                AffInfoGroup affInfoGroup;
                for (final MsAffInfo affInfo : pendingAffInfos) {
                    affInfoGroup = createGroup(affInfo);
                    groupMap.put(affInfo, affInfoGroup);
                    if (!affInfoGroups.contains(affInfoGroup)) {
                        affInfoGroups.add(affInfoGroup);
                    }
                    if (currentGroup == null) {
                        currentGroup = new AffInfoGroup();
                    }
                    currentGroup.addAffInfo(affInfo);
                    affInfoGroup.removeFallback(affInfo);
                    if (affInfoGroup.affInfos.size() == 0) {
                        groupMap.remove(affInfo);
                    }
                }
                synchronized (groups) {
                    if (affInfoGroups.size() > 0) {
                        if (initNumber < 0) {
                            groups.addAll(affInfoGroups);
                        }
                        else if (initNumber > 0) {
                            if (affInfoGroups.size() > 0) {
                                
                                // Here initNumber equals the list size, so for three groups
                                // addSize is min(3, 3) = 3 and all three move into groups in
                                // config order; only a negative initNumber would take the addAll
                                // branch.
                                int addSize = Math.min(initNumber, affInfoGroups.size());
                                while (addSize > 0 && affInfoGroups.size() > 0) {
                                    addSize--;
                                    AffInfoGroup remove = affInfoGroups.remove(0);
                                    groups.add(remove);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The comparison ignores order and counts only sizes and MsAffInfo.equals containment: [A, B]
     * and [B, A] match, and so do [A, A] and [A, B] because each element of the first list is
     * found in the second.
     */
    private boolean isSameConfig(ConfigItem configItem1, ConfigItem configItem2) {
        if (configItem1 == configItem2) {
            return true;
        }
        if (configItem1 == null || configItem2 == null) {
            return false;
        }
        ArrayList<MsAffInfo> affInfos1 = configItem1.getAffInfos();
        ArrayList<MsAffInfo> affInfos2 = configItem2.getAffInfos();
        if (affInfos1.size() != affInfos2.size()) {
            return false;
        }
        if (affInfos1.isEmpty()) {
            return true;
        }
        for (MsAffInfo affInfo : affInfos1) {
            if (!affInfos2.contains(affInfo)) {
                return false;
            }
        }
        return true;
    }
    
    private AffInfoGroup createGroup(MsAffInfo affInfo) {
        AffInfoGroup affInfoGroup = new AffInfoGroup();
        affInfoGroup.addAffInfo(affInfo);
        return affInfoGroup;
    }
    
    /**
     * Needs a config set, since configItem is read without a null check; names go into a set, so
     * two affInfos sharing an affiliate name with valid loaded ads give one entry.
     */
    @Override
    public HashSet<String> getReadyAffNames() {
        ArrayList<MsAffInfo> affInfos = configItem.getAffInfos();
        HashSet<String> readyAffnames = new HashSet<>(affInfos.size());
        MsBaseAdapter adapter;
        for (final MsAffInfo affInfo : affInfos) {
            adapter = loadManager.getLoadedAd(affInfo.getPrimaryKey());
            if (adapter != null) {
                if (adapter.isValid()) {
                    readyAffnames.add(affInfo.mAffName);
                }
            }
        }
        return readyAffnames;
    }
    
    /**
     * Does nothing without a config or while the runnable is running; otherwise any queued copy is
     * removed before posting, so at most one copy waits on the work thread.
     */
    @Override
    public void load(Context context) {
        if (configItem == null) {
            return;
        }
        if (loadRunnable == null) {
            createLoadRunnable();
        }
        if (loadRunnable.isRunning()) {
            return;
        }
        else {
            BaseHelper.removeOnWorkThread(loadRunnable);
            BaseHelper.runOnWorkThread(loadRunnable);
        }
    }
    
    /**
     * Unlike load, a queued copy is not removed first, and a freshly created runnable is posted
     * without the running check.
     */
    @Override
    public void preload(Context context) {
        if (configItem == null) {
            return;
        }
        LogHelper.i(
                "ParallelRequestStrategy preload is called: " + configItem.getUpPlacement());
        if (loadRunnable == null) {
            createLoadRunnable();
        }
        else {
            if (loadRunnable.isRunning()) {
                return;
            }
        }
        BaseHelper.runOnWorkThread(loadRunnable);
    }
    
    /**
     * Returns the first valid loaded adapter in config order, or null, and when needLoad is set
     * also starts a fill unless one is running, even if an ad was found.
     */
    @Override
    public MsBaseAdapter peek(Context context, String route, boolean needLoad) {
        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }
        MsBaseAdapter adapter = null;
        boolean empty = false;
        // A failure while reading the loaded map returns null, but a load is still started when
        // needLoad is set.
        final Map<String, MsBaseAdapter> loadedAds = loadManager.getLoadedAds();
        try {
            empty = loadedAds.isEmpty();
        } catch (Throwable e) {
            if (needLoad) {
                if (loadRunnable == null) {
                    createLoadRunnable();
                }
                if (loadRunnable.isRunning()) {
                    return null;
                }
                else {
                    BaseHelper.removeOnWorkThread(loadRunnable);
                    BaseHelper.runOnWorkThread(loadRunnable);
                }
            }
            return null;
        }
        try {
            // Iterates a copy, so a concurrent setConfigItem clearing pendingAffInfos cannot break
            // the loop.
            if (!empty && pendingAffInfos != null) {
                final ArrayList<MsAffInfo> tmp = new ArrayList<>(pendingAffInfos);
                MsBaseAdapter found = null;
                if (!tmp.isEmpty()) {
                    /**
                     * 按照affinfo_list配置的排序，取出loadedMap中第一个可用的广告
                     */
                    MsBaseAdapter loadedAdapter;
                    for (final  MsAffInfo affInfo : tmp) {
                        LogHelper.i(configItem.getUpPlacement() + " peek, 根据affinfo_list配置排序开始 affInfo is " + affInfo.getPrimaryKey());
                        String key = affInfo.getPrimaryKey();
                        loadedAdapter = loadedAds.get(key);
                        if (loadedAdapter != null) {
                            if (loadedAdapter.isValid()) {
                                // The chosen adapter is restored for preload before it is
                                // returned.
                                loadedAdapter.restoreForPreload();
                                found = loadedAdapter;
                                break;
                            }
                            else {
                                /**
                                 * 清理当前配置层已经不能继续使用的广告
                                 */
                                if (loadedAdapter.isShown() && isStillLoaded(false,
                                        loadedAdapter)) {
                                    loadedAdapter.destroy();
                                }
                                // Invalid entries are removed from the map returned by
                                // getLoadedAds either way; shown ones are destroyed first, since
                                // isStillLoaded(false, ...) returns true without asking
                                // LoadManager.
                                loadedAds.remove(key);
                            }
                        }
                    }
                }
                if (found != null) {
                    found.setResType(3);
                }
                // adapter is set only after the loop, so an exception during the walk leaves it
                // null while the load below still starts.
                adapter = found;
            }
        } catch (Throwable e) {}
        if (needLoad) {
            if (loadRunnable == null) {
                createLoadRunnable();
            }
            if (loadRunnable.isRunning()) {
                return adapter;
            }
            else {
                BaseHelper.removeOnWorkThread(loadRunnable);
                BaseHelper.runOnWorkThread(loadRunnable);
            }
        }
        return adapter;
    }
    
    /**
     * With resetStatus false this returns true at once; only true asks LoadManager whether the key
     * is still loaded.
     */
    private boolean isStillLoaded(boolean resetStatus, MsBaseAdapter loadedAdapter) {
        if (resetStatus) {
            return loadManager.isAdLoaded(loadedAdapter.getAffInfo()
                                                      .getPrimaryKey());
        }
        return true;
    }
    
    /**
     * Matches by primary key against a copy taken under the list's own lock, which is the lock a
     * synchronizedList uses, so callbacks from an earlier config are filtered out.
     */
    private boolean containsAffKey(String key) {
        final ArrayList<MsAffInfo> tmp;
        synchronized (pendingAffInfos) {
            tmp = new ArrayList<>(pendingAffInfos);
        }
        if (!tmp.isEmpty()) {
            for (MsAffInfo affInfo : tmp) {
                if (affInfo.getPrimaryKey().equals(key))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Takes the first member of each group and drops repeats by equals; for groups [A], [B], [A]
     * the result is [A, B].
     */
    private ArrayList<MsAffInfo> collectGroupHeads() {
        ArrayList<MsAffInfo> requests = new ArrayList<>();
        synchronized (groups) {
            for (final AffInfoGroup affInfoGroup : groups) {
                MsAffInfo affInfo
                        = affInfoGroup.nextAffInfo(null);
                if (affInfo != null && !requests.contains(affInfo)) {
                    requests.add(affInfo);
                }
            }
            return requests;
        }
    }
    
    /**
     * Returns early without a context, a config or a nonzero initNumber, and when EnvChecker
     * refuses requests; otherwise the actual requests run on the load thread pool.
     */
    private void fillUp(final Context context) {
        if (context == null) {
            return;
        }
        if (configItem == null || initNumber == 0) {
            return;
        }
        try {
            if (!EnvChecker.canRequest(context)) {
                return;
            }
            
            BaseHelper.runInLoadThreadPool(new RunWrapper("fillup") {
                @Override
                public void run() {
                    // A second task arriving while one is filling returns at once, leaving the flag
                    // to the task that set it.
                    if (!isFilling.compareAndSet(false, true)) {
                        return;
                    }
                    try {
                        showLog();
                        ParallelRequestStrategy.loadManager =
                                LoadManager.getInstance();
                        final ArrayList<MsAffInfo> arrayList = collectGroupHeads();
                        if (arrayList == null || arrayList.isEmpty()) {
                            return;
                        }
                        for (final MsAffInfo affInfo : arrayList) {
                            // initNumber is read on every pass, so a config cleared mid-loop stops
                            // the remaining requests.
                            if (initNumber == 0) {
                                break;
                            }
                            loadAd(context, affInfo);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // The finally also covers the early return on an empty head list, so the
                        // flag is released; only the failed compareAndSet path skips it.
                        isFilling.set(false);
                    }
                }
            });
        } catch (Throwable e) {}
    }
    
    /**
     * Moves a single load onto the load thread pool so the work-thread callback does not block on
     * LoadManager.
     */
    private void loadAdAsync(Context context, MsAffInfo affInfo) {
        BaseHelper.runInLoadThreadPool(new RunWrapper("loadAdAsyn") {
            @Override
            public void run() {
                showLog();
                loadAd(context, affInfo);
            }
        });
    }
    
    /**
     * 记录补充请求，并交给LoadManager加载该联盟的广告
     *
     * @param context 上下文
     * @param affInfo 广告联盟的配置信息
     */
    private void loadAd(Context context, MsAffInfo affInfo) {
        if (affInfo == null) {
            return;
        }
        if (initNumber == 0) {
            return;
        }
        try {
            if (!EnvChecker.canRequest(context)) {
                return;
            }
            // The affInfo is recorded in its group's fallbacks, deduplicated by equals or primary
            // key, before LoadManager is asked to load it with the shared callback.
            AffInfoGroup affInfoGroup = groupMap.get(affInfo);
            if (affInfoGroup != null) {
                affInfoGroup.addFallback(affInfo);
            }
            loadManager.putAdToLoad(configItem, affInfo, loadCallback);
        } catch (Throwable e) {}
    }
    
    /**
     * The context passed here is captured and used for every aggregated load and retry the
     * callback schedules.
     */
    private void initCallback(final Context context) {
        loadCallback = new LoadCallback<MsAffInfo>() {
            @Override
            public void onBidded(MsAffInfo msAffInfo, double cpmPrice, String currency,
                                 String affName) {
                handleBidded(msAffInfo, cpmPrice, currency, affName);
            }
            
            @Override
            public void onError(MsAffInfo info, String message) {
                handleError(info, message);
            }
            
            @Override
            public void onLoaded(MsAffInfo msAffInfo) {
                handleLoaded(msAffInfo);
            }
            
            // Bid results are accepted and ignored.
            private void handleBidded(MsAffInfo msAffInfo, double cpmPrice,
                                      String currency, String affName) {
            }
            
            // Callbacks for keys outside the current config are dropped; a loaded callback whose
            // key has no adapter in LoadManager is routed to the error path instead.
            private void handleLoaded(MsAffInfo msAffInfo) {
                try {
                    String currentKey = msAffInfo.getPrimaryKey();
                    if (!containsAffKey(currentKey)) {
                        return;
                    }
                    final MsBaseAdapter loadedAd = LoadManager.getInstance()
                            .getLoadedAd(currentKey);
                    if (loadedAd == null) {
                        handleError(msAffInfo, currentKey + " from loaded map is null");
                        return;
                    }
                    // Clearing the count lets a later failure of this key start again at retry 0.
                    retryCounts.remove(currentKey);
                } catch (Throwable e) {}
            }
            
            // The handling is posted to the work thread, so the callback returns at once;
            // exceptions inside are swallowed.
            private void handleError(MsAffInfo msAffInfo, String message) {
                BaseHelper.runOnWorkThread(
                        new RunWrapper("createLoadCallback onerror") {
                            @Override
                            public void run() {
                                try {
                                    showLog();
                                    if (initNumber == 0) {
                                        return;
                                    }
                                    String currentKey = msAffInfo.getPrimaryKey();
                                    if (!containsAffKey(currentKey)) {
                                        return;
                                    }
                                    int retryTimes = 0;
                                    if (retryCounts.containsKey(currentKey)) {
                                        retryTimes = retryCounts.get(currentKey);
                                    }
                                    /*1.聚合请求*/
                                    AffInfoGroup affInfoGroup = groupMap
                                            .get(msAffInfo);
                                    // A group only moves to its next member when no member has a
                                    // valid loaded ad.
                                    if (affInfoGroup != null && !affInfoGroup.affInfos
                                            .isEmpty()) {
                                        /*1.1 判断组内是否已经有可用状态*/
                                        final Map<String, MsBaseAdapter> loadedAds =
                                                loadManager.getLoadedAds();
                                        MsBaseAdapter checkAd;
                                        boolean available = false;
                                        // If any group member already has a valid loaded ad, no
                                        // further member is requested.
                                        for (final MsAffInfo info : affInfoGroup.affInfos) {
                                            checkAd = loadedAds
                                                    .get(info.getPrimaryKey());
                                            if (checkAd != null && checkAd.isValid()) {
                                                available = true;
                                                break;
                                            }
                                        }
                                        /*2. 需要进行聚合请求*/
                                        MsAffInfo nextAffinfo =
                                                affInfoGroup.nextAffInfo(msAffInfo);
                                        if (!available && nextAffinfo != null) {
                                            if (initNumber > 0) {
                                                countLoadedAdapters();
                                                String nextKey = nextAffinfo
                                                        .getPrimaryKey();
                                                /*3. 仅此一次，如果已经retry过，就不在尝试*/
                                                if (!retryCounts.containsKey(nextKey)) {
                                                    // Seeding 1 means reloadAd for this key later starts
                                                    // from count 1, so with a maximum of 3 it gets
                                                    // retries at counts 1 and 2 only.
                                                    retryCounts.put(nextKey, 1);
                                                    loadAdAsync(context, nextAffinfo);
                                                }
                                            }
                                        }
                                    }
                                    /*除adapter_factory_return_null外的错误按重试策略重新加载*/
                                    if (message != null && !message.equals(
                                            "adapter_factory_return_null")) {
                                        // A null message also skips the reload.
                                        reloadAd(context, msAffInfo);
                                    }
                                } catch (Throwable e) {}
                            }
                        });
            }
        };
    }
    
    /*按重试策略延迟重新加载*/
    private void reloadAd(final Context context,
                          final MsAffInfo msAffInfo) {
        // Example with a maximum of 2: the first failure reads count 0, waits getRetryDelay(0) and
        // stores 1; the second reads 1, waits getRetryDelay(1) and stores 2; the third reads 2,
        // which reaches the limit, so no retry is scheduled.
        final String key = msAffInfo.getPrimaryKey();
        final int maxRetryCount =
                RetryPolicy.getInstance().getMaxRetryCount();
        int retryCount = 0;
        if (retryCounts.containsKey(key)) {
            retryCount = retryCounts.get(key);
        }
        /*2. 重试次数达到上限，不再重试*/
        if (retryCount >= maxRetryCount) {
            return;
        }
        long delayTime =
                RetryPolicy.getInstance()
                        .getRetryDelay(retryCount);
        // The new count is stored only when the delayed task runs and EnvChecker allows a request;
        // if it refuses, nothing loads and the count stays as it was.
        final int nextRetryCount = retryCount + 1;
        BaseHelper.runOnWorkThread(new RunWrapper("reloadAd") {
            @Override
            public void run() {
                showLog();
                if (EnvChecker.canRequest(context)) {
                    retryCounts.put(key, nextRetryCount);
                    loadAdAsync(context, msAffInfo);
                }
            }
        }, delayTime);
    }
    
    /**
     * Removes the shown ad from LoadManager on the work thread so later peeks cannot return it
     * again, and drops it from its group's fallbacks; no new load is started here.
     */
    @Override
    public void doAfterAdapterShowed(final MsBaseAdapter adapter) {
        if (adapter == null)
            return;
        BaseHelper.runOnWorkThread(new RunWrapper("doAfterAdapterShowed") {
            @Override
            public void run() {
                showLog();
                if (adapter.getAffInfo() != null
                        && adapter.getAffInfo().getPrimaryKey() != null) {
                    LogHelper.i(
                            "doAfterAdapterShowed, remove from loaded map, key: "
                                    + adapter.getAffInfo().getPrimaryKey());
                    loadManager.removeLoadedAd(
                            adapter.getAffInfo().getPrimaryKey());
                    AffInfoGroup affInfoGroup = groupMap.get(adapter.getAffInfo());
                    if (affInfoGroup != null) {
                        affInfoGroup.removeFallback(adapter.getAffInfo());
                    }
                }
            }
        });
    }
    
    /**
     * Counts pending affInfos that have a valid loaded ad, in config order.
     */
    private int countLoadedAdapters() {
        int count = 0;
        if (pendingAffInfos != null) {
            final ArrayList<MsAffInfo> tmp = new ArrayList<>(pendingAffInfos);
            if (!tmp.isEmpty()) {
                final Map<String, MsBaseAdapter> loadedAds = loadManager.getLoadedAds();
                MsBaseAdapter adapter = null;
                for (final MsAffInfo affInfo : tmp) {
                    adapter = loadedAds.get(affInfo.getPrimaryKey());
                    if (adapter != null) {
                        if (adapter.isValid()) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }
    
    /**
     * Inner group of affInfos: affInfos holds the members in order for nextAffInfo, and fallbacks
     * records members handed to LoadManager by loadAd.
     */
    private class AffInfoGroup {
        /*主请求列表*/
        final ArrayList<MsAffInfo> affInfos = new ArrayList<>(1);
        /*补充请求列表*/
        final ArrayList<MsAffInfo> fallbacks = new ArrayList<>(1);
        
        // current为null时返回组内第一个，否则返回current之后的下一个
        MsAffInfo nextAffInfo(MsAffInfo current) {
            // Example for [A, B]: null gives A, A gives B, B gives null; an affInfo not in the
            // group makes findInList return null, indexOf gives -1, and null is returned.
            if (affInfos.size() > 0) {
                if (current == null) {
                    return affInfos.get(0);
                }
                current = findInList(affInfos, current);
                int index = affInfos.indexOf(current);
                if (index >= 0) {
                    index++;
                    if (index < affInfos.size()) {
                        return affInfos.get(index);
                    }
                }
            }
            return null;
        }
        
        void addAffInfo(MsAffInfo affInfo) {
            affInfos.add(affInfo);
        }
        
        /**
         * Duplicates are skipped by equality or primary key, so loading the same affInfo twice
         * records it once.
         */
        void addFallback(MsAffInfo affInfo) {
            if (affInfo == null)
                return;
            if (findInList(fallbacks, affInfo) == null) {
                fallbacks.add(affInfo);
            }
        }
        
        /**
         * Removal here matches by equals only, while addFallback also matches by primary key.
         */
        void removeFallback(MsAffInfo affInfo) {
            if (affInfo == null)
                return;
            if (!fallbacks.isEmpty()) {
                fallbacks.remove(affInfo);
            }
        }
        
        /**
         * 按对象或primaryKey在列表中查找匹配的请求
         */
        private MsAffInfo findInList(final ArrayList<MsAffInfo> list,
                                     final MsAffInfo affInfo) {
            // Looks for an equal object first and falls back to the first element with the same
            // primary key, returning the list's own instance so indexOf works on the result.
            int index = list.indexOf(affInfo);
            if (index < 0) {
                for (final MsAffInfo msAffInfo : list) {
                    if (msAffInfo.getPrimaryKey().equals(affInfo.getPrimaryKey())) {
                        return msAffInfo;
                    }
                }
                return null;
            }
            return list.get(index);
        }
    }
}
