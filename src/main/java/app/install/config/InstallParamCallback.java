package app.install.config;

import app.login.constants.ParamKeys;
import com.zaltavik.analysis.utils.DeviceInfo;

/**
 * Receives the ID from DeviceInfo.fetchAdvertisingId and adds it to the owning request as the
 * PARAM_GAID header.
 */
class InstallParamCallback implements DeviceInfo.Callback {

    final InstallRequest owner;

    InstallParamCallback(InstallRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String id) {
        owner.addHeader(ParamKeys.PARAM_GAID, id);
    }

}
