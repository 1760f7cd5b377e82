/*
 * Relays the user ad-layer outcome to Unity as USER_AD_LAYER_SUCCESS with the SDK's JSON, or as
 * USER_AD_LAYER_FAIL, after first passing it to logCallbackResult.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;

class UnityUserAdLayerListener implements UserAdLayerDataListener{

	@Override
	public void onSuccess(String adJson) {

		UPTraceProxy.logCallbackResult( " getUserAdLayer onSuccess ", adJson );
		UPTraceProxy.callbackSender.send(UPTraceProxy.USER_AD_LAYER_SUCCESS, adJson,"");
	}

	@Override
	public void onFail(String err) {

		UPTraceProxy.logCallbackResult( " getUserAdLayer onFail ", err );
		UPTraceProxy.callbackSender.send(UPTraceProxy.USER_AD_LAYER_FAIL, err,"");

	}

}
