/*
 * Forwards the A/B test query result to Unity as AB_TEST_SUCCESS or AB_TEST_FAIL, with the SDK's
 * message as the data.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;

class UnityAbTestListener implements UserAbTestDataListener {

	@Override
	public void onFail(String msg) {
		UPTraceProxy.callbackSender.send(UPTraceProxy.AB_TEST_FAIL, msg,"");
	}

	@Override
	public void onSuccess(String msg) {
		UPTraceProxy.callbackSender.send(UPTraceProxy.AB_TEST_SUCCESS, msg,"");
	}

}
