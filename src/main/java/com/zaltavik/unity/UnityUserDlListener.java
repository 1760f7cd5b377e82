/*
 * Forwards the DL data query outcome to Unity as USER_DL_SUCCESS with the SDK's JSON, or as
 * USER_DL_FAIL with the error.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;

class UnityUserDlListener implements UserDlLayerDataListener{

	@Override
	public void onSuccess(String dlJsonData) {
		UPTraceProxy.callbackSender.send(UPTraceProxy.USER_DL_SUCCESS, dlJsonData,"");
	}

	@Override
	public void onFail(String err) {
		UPTraceProxy.callbackSender.send(UPTraceProxy.USER_DL_FAIL, err,"");
	}
}
