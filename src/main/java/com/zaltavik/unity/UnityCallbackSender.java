package com.zaltavik.unity;

/**
 * Sends an SDK result to the Unity game object under an event name.
 */
interface UnityCallbackSender {

	void send(String eventName, String retCode, String retMsg);
}
