/*
 * Relays the pay-user-layer outcome to Unity as PAY_USER_LAYER_SUCCESS or PAY_USER_LAYER_FAIL,
 * after first handing a label and the text to logCallbackResult.
 */
package com.zaltavik.unity;

import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;

class UnityPayUserLayerListener implements PayUserLayerDataListener{

	@Override
	public void onSuccess(String payLayer) {

		UPTraceProxy.logCallbackResult( " getPayUserLayer onSuccess ", payLayer );
		UPTraceProxy.callbackSender.send(UPTraceProxy.PAY_USER_LAYER_SUCCESS, payLayer,"");
	}

	@Override
	public void onFail(String err) {

		UPTraceProxy.logCallbackResult( " getPayUserLayer onFail ", err );
		UPTraceProxy.callbackSender.send(UPTraceProxy.PAY_USER_LAYER_FAIL, err,"");

	}

}
