package com.zaltavik.sdk.ext;

import android.app.Activity;
import android.app.AlertDialog;

import com.zaltavik.sdk.ALYAnalysis;

/**
 * Shows the SDK's state for a product and channel in a plain dialog on the game's activity.
 */
public class TaSdkHelper {

    /**
     * Game scripts call this off the UI thread, so the dialog is built on it.
     */
    public static void showHelper(final Activity activity, String productId, String channelId) {
        final String state = "productId: " + productId
                + "\nchannelId: " + channelId
                + "\nSDK version: " + ALYAnalysis.getVersion()
                + "\nuserId: " + ALYAnalysis.getUserId();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("TASDK")
                        .setMessage(state)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
