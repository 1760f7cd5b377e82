/*
 * Reports the outcome of the SDK initialization started by initTrace to Unity as
 * TASDK_INIT_SUCCESS or TASDK_INIT_FAIL, after first passing the result text to logCallbackResult.
 */
package com.zaltavik.unity;

import com.zaltavik.sdk.ALYAnalysis;

class UnityTaSdkInitListener implements ALYAnalysis.TasdkinitializdListener{

	@Override
	public void onSuccess(String result) {

		UPTraceProxy.logCallbackResult( " Tasdk init  onSuccess ", result );
		UPTraceProxy.callbackSender.send(UPTraceProxy.TASDK_INIT_SUCCESS, result,"");
	}
	@Override
	public void onFail(String result) {

		UPTraceProxy.logCallbackResult( " Tasdk init  fail ", result );
		UPTraceProxy.callbackSender.send(UPTraceProxy.TASDK_INIT_FAIL, result,"");
	}

}
