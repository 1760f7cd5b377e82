/*
 * Runs one network's SDK initialization, with a timeout, until it succeeds once, and reports the
 * outcome through a callback the caller supplies. initAds checks its input, starts the timeout
 * timer and marks the manager as initializing. On a worker thread it then logs the version,
 * applies the three privacy setters and calls the subclass's innerInit with a wrapping callback.
 * Success, failure or a thrown error each end in onInitDone, which cancels the timer, clears the
 * initializing flag and logs a tracking event. Only success sets managerInited.
 */
package com.ms.sdk.adapter.networkInit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.openup.common.RunWrapper;
import com.openup.common.base.utils.BaseHelper;
import com.openup.common.base.utils.BaseTrackingHelper;
import com.openup.common.tool.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for per-network init. Subclasses supply innerInit, versions and privacy flags. Each manager
 * keeps its own flags, and once an init succeeds, managerInited stays true.
 */
public abstract class MsAdInitManager {
    /**
     * Value is in seconds; createInitTimeoutTimer multiplies it by 1000, so the default of 80
     * gives 80000 ms.
     */
    protected int initTimeout = 80;
    /**
     * This field is static, so all managers share one reference; each initAds call that passes its
     * checks replaces it.
     */
    public static WeakReference<Activity> mActRef;

    public enum InitState {
        NOT_INIT,
        INIT_PENDING,
        INIT_SUCCESS,
        INIT_FAIL
    }

    private AdsInitCallback adsInitCallbacks;
    private AtomicBoolean managerInited = new AtomicBoolean(false);
    private AtomicBoolean managerIniting = new AtomicBoolean(false);
    String mMsAdPlatformName;
    protected abstract void innerInit(Activity activity, String serverAppKey, AdsInitCallback adsInitCallbacks) throws Exception;

    public abstract String getNetworkVersion();

    public abstract String getMediationVersion();

    public abstract String getAdapterVersion();

    public abstract String getAffName();


    public void initStart() {

    }

    public void initEnd() {

    }

    public abstract void setGDPR(Context context);
    public abstract void setCOPPA(Context context);
    public abstract void setCCPA(Context context);

    /**
     * The callback is stored before the state checks. A call that returns early while another init
     * is pending therefore sends that pending init's outcome to this newest callback. A null
     * callback or a null activity returns without any report.
     */
    public synchronized void initAds(String primaryKey, final Activity activity, MsAffInfo affInfo, AdsInitCallback adsInitCallbacks) {
        mMsAdPlatformName = primaryKey;
        if (adsInitCallbacks != null) {
            this.adsInitCallbacks = adsInitCallbacks;
        } else {
            LogHelper.e("AdsInitCallback is null ");
            return;
        }
        if (TextUtils.isEmpty(affInfo.mAffKey)) {
            LogHelper.e("affInfo is null ");
            this.adsInitCallbacks.onInitFail(mMsAdPlatformName, " no serverAppKey");
            return;
        }
        if (managerInited.get()) {
            LogHelper.i("has inited");
            this.adsInitCallbacks.onInitSuccess(mMsAdPlatformName);
            return;
        }
        if (managerIniting.get()) {
            LogHelper.i("initing");
            return;
        }
        if (activity == null) {
            LogHelper.e("activity is null ");
            return;
        }
        mActRef = new WeakReference<>(activity);
        MsSDK.setContext(activity);
        createInitTimeoutTimer();
        managerIniting.set(true);
        // The privacy flags are applied on the worker thread before innerInit, so the network
        // starts with them already set.
        BaseHelper.runInWorkThreadPool(new RunWrapper("MsAdInitManager initAds", new Runnable() {
            @Override
            public void run() {
                try {
                    // pad the network name to 10 characters so the version logs line up
                    int length = 10 - getAffName().length();
                    StringBuffer sb = new StringBuffer("");
                    // For the name "max" the length is 10 - 3 = 7 spaces. A name of 10 or more
                    // characters gives zero or less, and the loop adds nothing.
                    if (length != 0) {
                        for (int i = 0; i < length; i++) {
                            sb.append(" ");
                        }
                    }
                    LogHelper.i(String.format(" %s\t---version---- %s", getAffName() + sb, getNetworkVersion()));
                    setGDPR(activity);
                    setCOPPA(activity);
                    setCCPA(activity);

                    innerInit(activity, affInfo.mAffKey, new AdsInitCallback() {
                        @Override
                        public void onInitSuccess(String platform) {
                            // The outer callback is told before managerInited is set, so code
                            // running inside it still sees the manager as not initialized.
                            MsAdInitManager.this.adsInitCallbacks.onInitSuccess(platform);
                            managerInited.set(true);
                            onInitDone();
                            LogHelper.i(platform + " --initialized--- " + getNetworkVersion());
                        }

                        @Override
                        public void onInitFail(String platform, String msg) {
                            MsAdInitManager.this.adsInitCallbacks.onInitFail(platform, msg);
                            onInitDone();
                            LogHelper.e(platform + " --initialized fail--- " + msg);
                        }

                    });
                } catch (Throwable e) {
                    // Anything thrown by the version getters, the privacy setters or innerInit is
                    // reported as a failure under the affiliate name, and the pending state is
                    // still cleared.
                    LogHelper.e(" init has error" + e.getMessage());
                    MsAdInitManager.this.adsInitCallbacks.onInitFail(getAffName(), e.getMessage());
                    onInitDone();
                }

            }

        }));


    }

    public boolean isMgrInited() {
        return managerInited.get();
    }

    /**
     * Every finishing path except the timeout calls this. Removing the timer stops a late timeout
     * from reporting failure after a result has already been given.
     */
    public void onInitDone() {
        BaseHelper.removeOnWorkThread(timeOutRunnable);
        managerIniting.set(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("n", getAffName());
        params.put("v", getNetworkVersion());
        BaseTrackingHelper.build().withExtraConfigMap().withMemoryData()
                .setKey("NEW_INIT_INNER_MEDIATION_DONE").addParams(params).log();

    }
    private RunWrapper timeOutRunnable;
    private void createInitTimeoutTimer() {
        if (null != timeOutRunnable && timeOutRunnable.isRunning()) {
            return;
        }
        long timeOut = initTimeout * 1000L;
        timeOutRunnable = new RunWrapper("createLoadCutDownTimer") {
            @Override
            public void run() {
                // Timeout reports failure and clears the pending flag, so a later initAds tries
                // again.
                showLog();
                // Only the initializing flag is cleared and managerInited is left alone. An init
                // that succeeds after the timeout therefore still sets it and calls onInitSuccess.
                managerIniting.set(false);
                if (adsInitCallbacks != null) {
                    adsInitCallbacks.onInitFail(mMsAdPlatformName, "mediation init Time Out");
                }
            }
        };
        BaseHelper.runOnWorkThread(timeOutRunnable, timeOut);
    }


}
