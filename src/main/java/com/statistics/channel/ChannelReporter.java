package com.statistics.channel;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;

import analysis.controller.AnalysisController;
import app.install.config.InstallConfig;
import app.login.constants.ParamKeys;

/**
 * Reads the install referrer from the Play install referrer client, keeps it for the install
 * request and starts the install report. Without a referrer the report still goes out, on the
 * install request's no-referrer path.
 */
public class ChannelReporter {

    public static void send() {
        Context context = AnalysisController.getInstance().getContext();
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        String referrer = client.getInstallReferrer().getInstallReferrer();
                        PreferenceStore.putString(ParamKeys.PREF_REFERRER_CACHE, referrer);
                    } catch (Throwable e) {
                        SdkLogger.error("===> read install referrer error:" + e.getMessage());
                    }
                } else {
                    SdkLogger.info("===> install referrer not available, code: " + responseCode);
                }
                client.endConnection();
                InstallConfig.sendInstall();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
