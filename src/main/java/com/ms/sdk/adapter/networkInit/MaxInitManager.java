/*
 * Starts the AppLovin SDK as the MAX mediation network within the shared init flow of
 * MsAdInitManager. That flow calls innerInit on a worker thread after applying the privacy setters
 * here. innerInit first checks that the manifest has an applovin.sdk.key meta-data entry, then
 * starts the SDK and reports success through the callback the base class wraps. The class has a
 * single instance, reached through getInstance.
 */
package com.ms.sdk.adapter.networkInit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ms.sdk.adapter.max.BuildConfig;
import com.ms.sdk.privacy.PrivacyManager;
import com.openup.common.tool.LogHelper;

public class MaxInitManager extends MsAdInitManager {
    private MaxInitManager() {
    }

    public static MaxInitManager getInstance() {
        return MaxInitManager.Holder.INSTANCE;
    }

    /**
     * Holder is loaded only on the first getInstance call, so JVM class initialization builds the
     * instance lazily and only once.
     */
    private static class Holder {
        private static final MaxInitManager INSTANCE = new MaxInitManager();
    }

    @Override
    protected void innerInit(Activity activity, String serverAppKey, AdsInitCallback adsInitCallbacks) throws Exception {
        try {
            // A missing or empty key fails at once rather than letting the SDK start without one.
            // If the manifest has no meta-data at all, metaData is null, and the catch below
            // reports the resulting exception as an init error.
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String sdkKey = applicationInfo.metaData.getString("applovin.sdk.key");
            if (TextUtils.isEmpty(sdkKey)) {
                LogHelper.e("applovin.sdk.key  is null in  manifest");
                adsInitCallbacks.onInitFail(getAffName(), "applovin.sdk.key  is null in  manifest");
                return;
            }
        } catch (Exception e) {
            adsInitCallbacks.onInitFail(getAffName(), "init with error " + e.getMessage());
            return;
        }
        // The mediation provider is set before initializeSdk so it applies to this initialization.
        // The listener only ever reports success; if it never fires, the base class timeout
        // reports failure.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.getInstance(activity).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                adsInitCallbacks.onInitSuccess(getAffName());
            }
        });


    }

    @Override
    public String getNetworkVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    public String getMediationVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getAffName() {
        return BuildConfig.affName;
    }

    @Override
    public void setGDPR(Context context) {
        // Consent is granted unless the GDPR status is exactly Denied, so an unset status counts
        // as consent. The COPPA and CCPA setters below do the reverse and restrict only on Denied.
        AppLovinPrivacySettings.setHasUserConsent(PrivacyManager.getPrivacyInfo(context, PrivacyManager.AccessPrivacyNameEnum.GDPR) != PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied, context);
    }

    @Override
    public void setCOPPA(Context context) {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(PrivacyManager.getPrivacyInfo(context, PrivacyManager.AccessPrivacyNameEnum.COPPA) == PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied, context);
    }

    @Override
    public void setCCPA(Context context) {
        AppLovinPrivacySettings.setDoNotSell(PrivacyManager.getPrivacyInfo(context, PrivacyManager.AccessPrivacyNameEnum.CCPA) == PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied, context);
    }


}
