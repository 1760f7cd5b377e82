/*
 * Passes the conversion-data outcome to Unity as AF_CONVERSION_SUCCESS with the SDK's JSON text,
 * or as AF_CONVERSION_FAIL with the failure message.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;

class UnityConversionListener implements AFConversionDataResultListener {

	@Override
	public void onFail(String msg) {

		UPTraceProxy.callbackSender.send(UPTraceProxy.AF_CONVERSION_FAIL, msg,"");

	}

	@Override
	public void onSuccess(String jsonMap) {

		UPTraceProxy.callbackSender.send(UPTraceProxy.AF_CONVERSION_SUCCESS, jsonMap,"");

	}

}
