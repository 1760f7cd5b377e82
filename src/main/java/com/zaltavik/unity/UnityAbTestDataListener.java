package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;

/**
 * Serves the user-id A/B test query and sends the same event names as UnityAbTestListener.
 */
class UnityAbTestDataListener implements UserAbTestDataListener {
    @Override
    public void onFail(String s) {

        UPTraceProxy.callbackSender.send(UPTraceProxy.AB_TEST_FAIL, s, "");
    }

    @Override
    public void onSuccess(String s) {

        UPTraceProxy.callbackSender.send(UPTraceProxy.AB_TEST_SUCCESS, s, "");

    }
}
