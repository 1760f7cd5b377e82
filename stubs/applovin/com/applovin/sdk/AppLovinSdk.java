// A stand-in for the AppLovin MAX SDK (com.applovin.*), not the real thing: only the members the
// ad module calls, answering locally.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Initialization answers on the main thread with the configuration the SDK holds. */
public class AppLovinSdk {
    public static final String VERSION = "12.1.0";
    private static AppLovinSdk instance;
    private String mediationProvider;
    private AppLovinSdkConfiguration configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (AppLovinSdk.this) {
                configuration = AppLovinSdkConfiguration.forDevice();
            }
            if (listener != null) listener.onSdkInitialized(configuration);
        });
    }

    public synchronized AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }
}
