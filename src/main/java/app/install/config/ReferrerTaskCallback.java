/*
 * Handles the install task's HTTP result. Every response clears InstallConfig.installRequest, and
 * only a 200 updates the stored flags and registers InstallConfig's restart listener. Failures are
 * ignored.
 */
package app.install.config;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.analysis.utils.prefs.PreferenceStore;
import app.login.constants.ParamKeys;
import app.net.request.HttpCallback;
import app.network.connectivity.ConnectivityMonitor;

class ReferrerTaskCallback implements HttpCallback {

    @Override
    public void onResponse(String json, int statusCode) {
        try {
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.log("===> Reffer GetterTask result: " + json);
            }
            // The reference is cleared under the InstallConfig class lock for any status code,
            // before the status is checked.
            synchronized (InstallConfig.class) {
                InstallConfig.installRequest = null;
            }
            // Only a 200 resets the install and retry flags, marks the install as sent and
            // registers the connectivity listener; other codes change no stored state.
            if (statusCode == 200) {
                PreferenceStore.putString(ParamKeys.KEY_INSTALL_FLAG, "0");
                PreferenceStore.putString(ParamKeys.KEY_RETRY_FLAG, "0");
                PreferenceStore.putString(ParamKeys.SENT_FLAG_KEY, "1");
                ConnectivityMonitor.getInstance().addListener(InstallConfig.restartListener);
            }
        } catch (Throwable e) {
            // Any Throwable from logging, preference writes or listener registration is printed
            // and swallowed, so onResponse does not throw.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so after a failure this callback leaves installRequest and every stored flag
     * unchanged.
     */
    @Override
    public void onFailure(String message, int statusCode) {
    }

}
