/*
 * Tests the ad module's MAX paths under Robolectric by recording each callback as a string in
 * events and comparing those lists. setUp builds a fresh activity, puts the AppLovin key in its
 * metadata, sets GDPR denied and CCPA accepted, then inits MAX and waits for its first callback.
 * The exception is a test whose name contains "BeforeInit", which inits MAX itself. Load attempts
 * are counted from the module's DebugLog lines. Time moves only through pump, which idles the main
 * looper in 250 ms steps with short real sleeps so background threads can work. pumpUntil stops as
 * soon as its condition holds.
 */
package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.banner.BannerAdapter;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.callback.MsBaseAdListener;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.adapter.networkInit.AdmobInitManager;
import com.ms.sdk.adapter.networkInit.AdsInitCallback;
import com.ms.sdk.adapter.networkInit.MsAdInitManager;
import com.ms.sdk.debug.DebugLog;
import com.ms.sdk.factory.banner.BannerAdapterFactory;
import com.ms.sdk.factory.interstitial.InterstitialAdapterFactory;
import com.ms.sdk.factory.networkinit.InitManagerFactory;
import com.ms.sdk.factory.video.VideoAdapterFactory;
import com.ms.sdk.managerad.config.ConfigItem;
import com.ms.sdk.managerad.load.LoadCallback;
import com.ms.sdk.managerad.load.LoadManager;
import com.ms.sdk.managerad.policy.RetryPolicy;
import com.ms.sdk.managerad.strategy.ParallelRequestStrategy;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.privacy.PrivacyManager.AccessPrivacyInfoStatusEnum;
import com.ms.sdk.privacy.PrivacyManager.AccessPrivacyNameEnum;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestName;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Init, ads and banner through the factories, then the rules the loads rest on. Unit ids differ per test. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {
    /**
     * A copy-on-write list, so callbacks arriving on the module's threads can append while the
     * test thread reads or prints it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    /**
     * Gives setUp the name of the test about to run.
     */
    @Rule
    public final TestName test = new TestName();

    @Before
    public void setUp() {
        ShadowLog.setLoggable(DebugLog.TAG, Log.DEBUG);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle metaData = new Bundle();
        metaData.putString("applovin.sdk.key", "sdk-key");
        activity.getApplicationInfo().metaData = metaData;
        // With GDPR denied and CCPA accepted, test a expects consent, age restriction and
        // do-not-sell all to be false in AppLovin's settings.
        PrivacyManager.setPrivacyInfo(activity, AccessPrivacyNameEnum.GDPR, AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied);
        PrivacyManager.setPrivacyInfo(activity, AccessPrivacyNameEnum.CCPA, AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted);
        if (test.getMethodName().contains("BeforeInit")) {
            return; // such a case loads before MAX's init has answered, so it inits MAX itself
        }
        init("app-key");
        // pump(0) only runs messages already due without moving the clock; this repeats up to 500
        // times, about 3 s of real time, until the init callback lands.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            pump(0);
        }
        // once inited, MAX keeps the first activity (weakly): later tests hand theirs on
        MsAdInitManager.mActRef = new WeakReference<>(activity);
    }

    @Test
    public void a_initMaxWithPrivacyFlags_emptyKeyFails() {
        // setUp's init is the only event so far.
        assertEquals("[init max]", events.toString());
        assertSame(activity, MsSDK.getContext());
        assertTrue(!AppLovinPrivacySettings.hasUserConsent(activity) && !AppLovinPrivacySettings.isAgeRestrictedUser(activity)
                && !AppLovinPrivacySettings.isDoNotSell(activity));
        // An empty key fails; the expected text keeps the two spaces after the colon that the
        // module produces.
        init("");
        assertEquals("init fail max:  no serverAppKey", events.get(1));
    }

    @Test
    public void b_interstitialAndRewarded_failingRetried_otherShown_unknownNetworkNull() throws Exception {
        ParallelRequestStrategy inter = strategy("INTERSTITIAL", "il-fail", "il-ok");
        inter.load(activity);
        // Two load starts for il-fail mean its first failure was retried once; il-ok is then the
        // ad peek hands out.
        pumpUntil(() -> loadStarts("il-fail") == 2, 60);
        assertEquals(2, loadStarts("il-fail"));
        showPeeked(inter, "max_il-ok");
        ParallelRequestStrategy video = strategy("REWARDVIDEO", "rv-ok");
        video.load(activity);
        // Loaded ads are looked up by primary key, which is the network name and key joined by an
        // underscore.
        pumpUntil(() -> LoadManager.getInstance().isAdLoaded("max_rv-ok"), 10);
        showPeeked(video, "max_rv-ok");
        // The interstitial gives opened, impression and closed; the rewarded video adds rewarded
        // before closed.
        assertEquals("[init max, opened, impression, closed, opened, impression, rewarded, closed]", events.toString());
        // Both an unknown network and admob end in adapter_factory_return_null for a rewarded
        // video, because no adapter exists for either; clearing events first leaves only that
        // error to compare.
        for (String network : new String[]{"unknown", "admob"}) {
            ConfigItem config = config("REWARDVIDEO", "x");
            MsAffInfo info = new MsAffInfo(new JSONObject().put("name", network).put("key", "rv-1"));
            events.clear();
            LoadManager.getInstance().putAdToLoad(config, info, recorder());
            pump(1);
            assertEquals("[error rv-1 adapter_factory_return_null]", events.toString());
        }
    }

    @Test
    public void c_banner_load_view_click_destroy() throws Exception {
        assertNull(BannerAdapterFactory.createBannerAdapter("admob"));
        // bn-ok loads and bn-fail fails with 204; the expected list shows that the click is heard
        // only on the loaded banner, while both views are 50 high and are cleared by destroy.
        for (String key : new String[]{"bn-ok", "bn-fail"}) {
            BannerAdapter banner = BannerAdapterFactory.createBannerAdapter("max");
            banner.setAffInfo(new MsAffInfo(new JSONObject().put("name", "max").put("key", key)));
            banner.setBannerListener(() -> events.add("clicked"));
            banner.load(new MsBannerLoadCallback() {
                public void onLoaded(String impressData) {
                    events.add("loaded");
                }

                public void onError(String message) {
                    events.add(message);
                }
            });
            pump(1);
            assertEquals(50, banner.getAdView().getLayoutParams().height);
            banner.getAdView().performClick();
            banner.destroy();
            assertNull(banner.getAdView());
        }
        assertEquals("[init max, loaded, clicked, BANNER  load failed : 204]", events.toString());
    }

    @Test
    public void d_peekInConfigOrder_nextGroupAfterShow_cachedAdapterReloaded() throws Exception {
        ParallelRequestStrategy inter = strategy("INTERSTITIAL", "cr-a", "cr-b");
        inter.load(activity);
        // Waits until both ads have loaded while the strategy reports a single ready name.
        pumpUntil(() -> inter.getReadyAffNames().size() == 1 && LoadManager.getInstance().getLoadedAds().size() == 2, 10);
        MsBaseAdapter first = showPeeked(inter, "max_cr-a");
        // Once cr-a has been shown, peek moves on to cr-b.
        assertEquals("the other group's ad comes next", "max_cr-b", inter.peek(activity, "", false).getAffInfo().getPrimaryKey());
        inter.load(activity);
        pumpUntil(() -> LoadManager.getInstance().isAdLoaded("max_cr-a"), 10);
        // Reloading after the show starts cr-a a second time and keeps the same adapter object in
        // LoadManager.
        assertEquals(2, loadStarts("cr-a"));
        assertSame("the cached adapter is loaded again", first, LoadManager.getInstance().getLoadedAd("max_cr-a"));
        assertTrue(first.isValid());
    }

    @Test
    @Config(instrumentedPackages = "com.ms.sdk.managerad") // its System.currentTimeMillis on the clock of the test
    public void e_retriesFollowDelaysUpToLimit_pendingLoadTimesOut() throws Exception {
        strategy("INTERSTITIAL", "rl-fail").load(activity);
        RetryPolicy policy = RetryPolicy.getInstance();
        // Pumps until two seconds before the first retry delay, so only the first attempt can have
        // started.
        long seconds = policy.getRetryDelay(0) / 1000 - 2;
        pump(seconds);
        assertEquals(1, loadStarts("rl-fail"));
        // One first attempt plus every retry the policy allows.
        int all = 1 + policy.getMaxRetryCount();
        seconds += pumpUntil(() -> loadStarts("rl-fail") == all, 300);
        // Checks that the attempts really waited: the simulated time spent is at least the first
        // three retry delays added up.
        assertTrue(seconds >= (policy.getRetryDelay(0) + policy.getRetryDelay(1) + policy.getRetryDelay(2)) / 1000);
        // A further 100 s with no new start shows the retries stop at the limit.
        pump(100);
        assertEquals(all, loadStarts("rl-fail"));
        // a load that never answers: LoadManager's checker reports it after 120 s; a second request
        // meanwhile waits for that load
        ConfigItem config = config("INTERSTITIAL", "rl-silent");
        LoadManager.getInstance().putAdToLoad(config, config.getAffInfos().get(0), recorder());
        // The second request comes 60 s into the silent load, and 50 s later, 110 s in total,
        // nothing has been reported yet.
        pump(60);
        LoadManager.getInstance().putAdToLoad(config, config.getAffInfos().get(0), recorder());
        pump(50);
        assertEquals("[init max]", events.toString());
        pumpUntil(() -> events.size() > 1, 30);
        assertEquals("error rl-silent AD_LOAD_TIME_OUT", events.get(1));
        // The waiting second request did not start a load of its own.
        assertEquals(1, loadStarts("rl-silent"));
    }

    @Test
    public void f_failedInitIsTriedAgain() throws Exception {
        MsAffInfo info = new MsAffInfo(new JSONObject().put("name", "admob").put("key", "ca-app-1"));
        // Each attempt reports its own failure, so a failed init is not answered from an earlier
        // result.
        for (int i = 1; i <= 2; i++) {
            AdmobInitManager.getInstance().initAds("admob", activity, info, new AdsInitCallback() {
                public void onInitSuccess(String platform) {
                    events.add("init " + platform);
                }

                public void onInitFail(String platform, String msg) {
                    events.add("init fail " + platform + ": " + msg);
                }
            });
            // An effectively final copy of the count for the lambda.
            int n = i;
            pumpUntil(() -> events.size() > n, 5);
        }
        String fail = "init fail admob: AdMob SDK is not packaged";
        assertEquals("[init max, " + fail + ", " + fail + "]", events.toString());
    }

    @Test
    @Config(instrumentedPackages = "com.ms.sdk.adapter") // a sandbox of its own: MAX not inited yet
    public void g_maxAdapters_loadBeforeInitFails_reloadNotReadyUntilLoaded_destroyWithoutInfo() throws Exception {
        init("app-key"); // MAX answers once the main looper runs, in pump
        MsAffInfo info = new MsAffInfo(new JSONObject().put("name", "max").put("key", "ga-ok"));
        com.ms.sdk.adapter.callback.LoadCallback<String> callback = new com.ms.sdk.adapter.callback.LoadCallback<String>() {
            public void onLoaded(String adToken) {
                events.add("loaded " + adToken);
            }

            public void onError(String adToken, String message) {
                events.add("error " + adToken + " " + message);
            }

            public void onBidded(String adToken, double bidPrice, String token, String cur) {
            }
        };
        MsBaseAdapter[] adapters = {new InterstitialAdapterFactory().createAdapter("max"), new VideoAdapterFactory().createAdapter("max")};
        for (MsBaseAdapter adapter : adapters) {
            adapter.setAffInfo(info);
            adapter.load(callback);
        }
        // Both loads fail at once, before any pump, because MAX has not answered its init yet.
        assertEquals("[error max_ga-ok not inited, error max_ga-ok not inited]", events.toString());
        pumpUntil(() -> events.size() > 2, 5);
        assertEquals("init max", events.get(2));
        adapters[0].load(callback);
        pump(1);
        assertTrue(adapters[0].isReady());
        // A second load on a ready adapter replaces its ad object, so it stops being ready until
        // the new object loads.
        adapters[0].load(callback);
        assertFalse("the new ad object has not loaded yet", adapters[0].isReady());
        pump(1);
        assertEquals("[loaded max_ga-ok, loaded max_ga-ok]", events.subList(3, events.size()).toString());
        // destroy on adapters that never got an aff info is expected not to throw.
        new InterstitialAdapterFactory().createAdapter("max").destroy();
        new VideoAdapterFactory().createAdapter("max").destroy();
    }

    /**
     * JSONObject.put throws a checked JSONException, which is wrapped so setUp and the tests need
     * no throws clause.
     */
    private void init(String key) {
        try {
            InitManagerFactory.createInitManager("max").initAds("max", activity,
                    new MsAffInfo(new JSONObject().put("name", "max").put("key", key)), new AdsInitCallback() {
                        public void onInitSuccess(String platform) {
                            events.add("init " + platform);
                        }

                        public void onInitFail(String platform, String msg) {
                            events.add("init fail " + platform + ": " + msg);
                        }
                    });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a placement "p" with one max network per key; for example, ("INTERSTITIAL", "a", "b")
     * gives networks [{"name":"max","key":"a"},{"name":"max","key":"b"}].
     */
    private ConfigItem config(String adType, String... keys) throws Exception {
        StringBuilder networks = new StringBuilder();
        for (String key : keys) {
            networks.append(networks.length() == 0 ? "" : ",").append("{\"name\":\"max\",\"key\":\"").append(key).append("\"}");
        }
        return new ConfigItem(new JSONObject("{\"placement\":\"p\",\"ad_type\":\"" + adType + "\",\"networks\":[" + networks + "]}"));
    }

    private ParallelRequestStrategy strategy(String adType, String... keys) throws Exception {
        return new ParallelRequestStrategy(config(adType, keys));
    }

    /**
     * Records the key alone (mAffKey), so errors appear as "error rv-1 ..." instead of with the
     * network prefix.
     */
    private LoadCallback<MsAffInfo> recorder() {
        return new LoadCallback<MsAffInfo>() {
            public void onLoaded(MsAffInfo info) {
                events.add("loaded " + info.mAffKey);
            }

            public void onError(MsAffInfo info, String message) {
                events.add("error " + info.mAffKey + " " + message);
            }

            public void onBidded(MsAffInfo info, double cpmPrice, String currency, String affName) {
            }
        };
    }

    /**
     * Peeks, checks the expected primary key, shows the ad and runs doAfterAdapterShowed, with a
     * second pumped after each step so the callbacks arrive.
     */
    private MsBaseAdapter showPeeked(ParallelRequestStrategy strategy, String expectedKey) {
        MsBaseAdapter adapter = strategy.peek(activity, "", false);
        assertEquals(expectedKey, adapter.getAffInfo().getPrimaryKey());
        adapter.setMsBaseAdListener(new MsBaseAdListener() {
            public void onAdOpened() {
                events.add("opened");
            }

            public void onImpression(String showInfo) {
                events.add("impression");
            }

            public void onAdRewarded() {
                events.add("rewarded");
            }

            public void onAdClicked() {
            }

            public void onAdClosed() {
                events.add("closed");
            }
        });
        adapter.show();
        pump(1);
        strategy.doAfterAdapterShowed(adapter);
        pump(1);
        return adapter;
    }

    private int loadStarts(String key) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DebugLog.TAG)) {
            // The key is matched together with its closing quote in the JSON text, so "cr-a" does
            // not also count a key such as "cr-ab".
            n += item.msg.contains("load start") && item.msg.contains("\"key\":\"" + key + "\"") ? 1 : 0;
        }
        return n;
    }

    /** Simulated seconds pass until the condition holds (at most maxSeconds); gives how many. */
    private static long pumpUntil(BooleanSupplier condition, long maxSeconds) {
        long seconds = 0;
        // The condition is checked before each second, so it returns 0 when it already holds.
        while (!condition.getAsBoolean() && seconds < maxSeconds) {
            pump(1);
            seconds++;
        }
        return seconds;
    }

    /** Simulated seconds pass in quarters; the module's work thread and pools run meanwhile. */
    private static void pump(long seconds) {
        // The bound is inclusive and the first step idles 0 ms: pump(1) runs 5 steps for 1000
        // simulated ms, and pump(0) only runs messages already due.
        for (long s = 0; s <= seconds * 4; s++) {
            try {
                Thread.sleep(6);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s == 0 ? 0 : 250));
        }
    }
}
