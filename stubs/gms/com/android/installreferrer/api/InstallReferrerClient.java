// A stand-in for the Play install referrer library's InstallReferrerClient, not the real thing:
// there is no Play Store behind it. It answers at once with the referrer set through
// setReferrer (by default the one Play gives an organic install); a null referrer makes the
// connection answer FEATURE_NOT_SUPPORTED, as on a device without the Play Store.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {

    private static volatile String sReferrer = "utm_source=google-play&utm_medium=organic";

    private boolean connected;

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final class Builder {
        Builder(Context context) {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /**
     * Sets what the stand-in answers from now on; null means no referrer service.
     */
    public static void setReferrer(String referrer) {
        sReferrer = referrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = sReferrer != null;
        listener.onInstallReferrerSetupFinished(connected
                ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return new ReferrerDetails(sReferrer);
    }

    public void endConnection() {
        connected = false;
    }
}
