// The AdMob SDK is not packaged in this app (AdUnionCheckHelper finds none of its classes):
// this manager is only what its factory needs to compile, and an init fails with that message.
package com.ms.sdk.adapter.networkInit;

public class AdmobInitManager extends UnpackagedInitManager {
    private static final AdmobInitManager INSTANCE = new AdmobInitManager();

    public static AdmobInitManager getInstance() {
        return INSTANCE;
    }

    private AdmobInitManager() {
        super("admob", "AdMob");
    }
}
