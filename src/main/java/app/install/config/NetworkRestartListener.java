/*
 * Restarts the shared install request when connectivity returns, provided sendInstall already
 * created it, it is not running and an app key is set.
 */
package app.install.config;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.SdkLogger;

import analysis.controller.AnalysisController;
import app.network.connectivity.NetworkChangeListener;

class NetworkRestartListener implements NetworkChangeListener {
    @Override
    public void onNetworkChanged(boolean networkOk, boolean isWifi) {
        // isWifi is ignored, so any working network qualifies.
        if (networkOk
                && InstallConfig.installRequest != null
                && !InstallConfig.installRequest.isRunning()
                && !TextUtils.isEmpty(AnalysisController.getInstance().getUserInfo().appKey)) {
            if (ALYSDKConstant.DEBUG) {
                SdkLogger.log("===> Reffer GetterTask will restart after network ok.");
            }
            InstallConfig.installRequest.start();
        }
    }
}
