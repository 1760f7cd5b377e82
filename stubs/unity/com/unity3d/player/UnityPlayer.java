// A stand-in for the Unity engine's com.unity3d.player.UnityPlayer, not the real thing: only the
// members UPTraceProxy's lookups and calls reach. Messages sent to the game are recorded, not played.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /**
     * The activity the game runs in; UnityPlayerActivity sets it when created.
     */
    public static Activity currentActivity;

    private static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Delivers a message to a method of a game object. Here it is only recorded, as
     * "gameObject method message".
     */
    public void UnitySendMessage(String gameObject, String method, String message) {
        MESSAGES.add(gameObject + " " + method + " " + message);
    }

    /**
     * Every message sent to the game so far, in order.
     */
    public static List<String> messages() {
        return MESSAGES;
    }
}
