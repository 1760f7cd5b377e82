/*
 * Delivers a result to Unity by invoking the located callback method on its target with the stored
 * game object name, method name and a JSON string of the event and data. Nothing is sent while the
 * method is null, and errors from the invoke are only printed.
 */
package com.zaltavik.unity;

import app.login.constants.ParamKeys;

import java.lang.reflect.Method;

import org.json.JSONObject;

class UnityCallbackSenderImpl implements UnityCallbackSender {
	/**
	 * 将事件名和数据以 json 形式回调给 unity，retMsg 不发送
	 */
	@Override
	public void send(String eventName, String retCode, String retMsg) {

		Method method = UPTraceProxy.callbackMethod;
		if (method != null) {

			try {
				JSONObject json = new JSONObject();
				json.put(ParamKeys.KEY_EVENT, eventName);
				json.put(ParamKeys.KEY_DATA, retCode);
				String values = json.toString();
				method.invoke(UPTraceProxy.callbackTarget,UPTraceProxy.gameObjectName,
						UPTraceProxy.callbackMethodName, values);
				UPTraceProxy.logCallbackResult(values, ParamKeys.CALLBACK_LOG_TAG);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

}
