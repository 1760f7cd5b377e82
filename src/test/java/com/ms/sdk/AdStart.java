/*
 * Runs the ad module end to end from a JSON placement file inside a Robolectric activity, printing
 * what happens. It first applies the listed privacy statuses and inits each listed network,
 * waiting for its callback. It then loads each placement: banners go through BannerAdapterFactory,
 * other ad types through ParallelRequestStrategy's load, peek, show and doAfterAdapterShowed.
 * Simulated time moves only in pump, which advances the main looper and prints each new debug log
 * line of the module. debugLinesShown and loadStarts are shared by every pump call across the
 * whole run, so a repeated load start for one key is labelled as a retry.
 */
package com.ms.sdk;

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
import com.ms.sdk.adapter.networkInit.AdsInitCallback;
import com.ms.sdk.adapter.networkInit.MsAdInitManager;
import com.ms.sdk.debug.DebugLog;
import com.ms.sdk.factory.banner.BannerAdapterFactory;
import com.ms.sdk.factory.networkinit.InitManagerFactory;
import com.ms.sdk.managerad.config.ConfigItem;
import com.ms.sdk.managerad.strategy.ParallelRequestStrategy;
import com.ms.sdk.privacy.PrivacyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start 2: the ad module's caller. Reads the placement config (-Dads.config), inits the networks,
 * loads each placement (retries included), shows it and prints every callback; the load lines
 * come from the module's debug log.
 */
@RunWith(RobolectricTestRunner.class)
public class AdStart {
    /**
     * Index of the next DebugLog.TAG line to print; ShadowLog keeps every line it has recorded, so
     * without this index each pump would print the earlier lines again.
     */
    private int debugLinesShown;
    /**
     * Counts the "begin to load ad" lines seen for each line prefix during the whole run; the
     * second one for a prefix is printed as retry 1.
     */
    private final Map<String, Integer> loadStarts = new HashMap<>();

    @Test
    public void run() throws Exception {
        // Without -Dads.config the file examples/ads.json is read, as UTF-8.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("ads.config", "examples/ads.json"))), "UTF-8"));
        // ShadowLog records the module's debug lines only when the tag is made loggable at DEBUG;
        // pump prints nothing otherwise.
        ShadowLog.setLoggable(DebugLog.TAG, Log.DEBUG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject privacy = config.optJSONObject("privacy");
        // Only statuses named in the "privacy" object are set; each value must be an
        // AccessPrivacyInfoStatusEnum constant name, or valueOf throws IllegalArgumentException
        // and the run stops.
        for (PrivacyManager.AccessPrivacyNameEnum name : PrivacyManager.AccessPrivacyNameEnum.values()) {
            if (privacy != null && privacy.has(name.name())) {
                PrivacyManager.setPrivacyInfo(activity, name,
                        PrivacyManager.AccessPrivacyInfoStatusEnum.valueOf(privacy.getString(name.name())));
            }
        }
        JSONArray inits = config.getJSONArray("init");
        for (int i = 0; i < inits.length(); i++) {
            JSONObject network = inits.getJSONObject(i);
            // the network's SDK key, as the app's manifest holds it
            Bundle metaData = new Bundle();
            // The metadata is replaced for each network; a network without sdk_key gets "" from
            // optString.
            metaData.putString("applovin.sdk.key", network.optString("sdk_key"));
            activity.getApplicationInfo().metaData = metaData;
            MsAdInitManager manager = InitManagerFactory.createInitManager(network.getString("name"));
            // The factory gives null for a network name it has no init manager for; that network
            // is skipped.
            if (manager == null) {
                print("init: no init manager for " + network.getString("name"));
                continue;
            }
            // A one-element array, so the anonymous callback can mark that either answer has
            // arrived.
            boolean[] heard = {false};
            manager.initAds(network.getString("name"),
                    activity, new MsAffInfo(network), new AdsInitCallback() {
                        public void onInitSuccess(String platform) {
                            heard[0] = true;
                            print("init success: " + platform);
                        }

                        public void onInitFail(String platform, String msg) {
                            heard[0] = true;
                            print("init fail: " + platform + ": " + msg);
                        }
                    });
            // until the network answers, at most the module's 80 s init timeout
            for (int s = 0; s < 80 && !heard[0]; s++) {
                pump(1);
            }
        }
        // Shows what the privacy statuses set earlier turned into in AppLovin's settings after all
        // inits.
        print("privacy passed to MAX: consent=" + AppLovinPrivacySettings.hasUserConsent(activity)
                + " ageRestricted=" + AppLovinPrivacySettings.isAgeRestrictedUser(activity)
                + " doNotSell=" + AppLovinPrivacySettings.isDoNotSell(activity));
        JSONArray placements = config.getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            ConfigItem item = new ConfigItem(placements.getJSONObject(i));
            print("placement " + item);
            // A banner uses only the placement's first network entry and never goes through a
            // strategy.
            if ("BANNER".equals(item.getAdType().name())) {
                BannerAdapter banner = BannerAdapterFactory.createBannerAdapter(item.getAffInfos().get(0).mAffName);
                if (banner == null) {
                    print("banner: no adapter for " + item.getAffInfos().get(0).mAffName);
                    continue;
                }
                banner.setAffInfo(item.getAffInfos().get(0));
                banner.setBannerListener(() -> print("banner clicked"));
                banner.load(new MsBannerLoadCallback() {
                    public void onLoaded(String impressData) {
                        print("banner loaded, view " + banner.getAdView().getClass().getSimpleName());
                    }

                    public void onError(String message) {
                        print("banner load failed: " + message);
                    }
                });
                // Two simulated seconds let the load answer arrive before the click, which should
                // reach the banner listener.
                pump(2);
                banner.getAdView().performClick();
                banner.destroy();
                continue;
            }
            ParallelRequestStrategy strategy = new ParallelRequestStrategy(item);
            strategy.load(activity);
            pump(110); // simulated seconds: long enough for every retry of RetryPolicy
            // Null means no network of the placement had a loaded ad after the retries, and the
            // placement is skipped.
            MsBaseAdapter adapter = strategy.peek(activity, "start", false);
            print("peek: " + (adapter == null ? "nothing loaded" : adapter.getAffInfo().getPrimaryKey()));
            if (adapter == null) continue;
            adapter.setMsBaseAdListener(new MsBaseAdListener() {
                public void onAdOpened() {
                    print("opened");
                }

                public void onImpression(String showInfo) {
                    print("impression " + showInfo);
                }

                public void onAdRewarded() {
                    print("rewarded");
                }

                public void onAdClicked() {
                    print("clicked");
                }

                public void onAdClosed() {
                    print("closed");
                }
            });
            adapter.show();
            pump(2);
            // Called after show, as the module expects, and the ready names are printed afterwards
            // to show its effect.
            strategy.doAfterAdapterShowed(adapter);
            pump(2);
            print("after doAfterAdapterShowed, ready names: " + strategy.getReadyAffNames());
        }
    }

    /** Lets the given simulated seconds pass, the module's threads working meanwhile. */
    private void pump(int seconds) throws InterruptedException {
        // Each step sleeps 20 ms of real time for the module's threads, then moves the looper
        // clock 500 ms; for example, pump(2) runs 4 steps, which makes 2 simulated seconds.
        for (int s = 0; s < seconds * 2; s++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag(DebugLog.TAG);
            while (debugLinesShown < lines.size()) {
                String line = lines.get(debugLinesShown++).msg;
                // The part before the marker identifies the load; merge adds one per sighting, so
                // the third sighting of the same prefix prints "(retry 2)".
                if (line.contains(" | begin to load ad")) {
                    line = line.substring(0, line.indexOf(" | begin to load ad"));
                    int n = loadStarts.merge(line, 1, Integer::sum);
                    line += n > 1 ? " (retry " + (n - 1) + ")" : "";
                }
                print("  " + line);
            }
        }
    }

    private static void print(String line) {
        System.out.println("[ads] " + line);
    }
}
