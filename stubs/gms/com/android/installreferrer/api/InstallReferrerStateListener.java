// A stand-in for the Play install referrer library's InstallReferrerStateListener, not the real
// thing.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
