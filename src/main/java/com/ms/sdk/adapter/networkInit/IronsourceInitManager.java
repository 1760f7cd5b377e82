// The ironSource SDK is not packaged in this app (AdUnionCheckHelper finds none of its classes):
// this manager is only what its factory needs to compile, and an init fails with that message.
package com.ms.sdk.adapter.networkInit;

public class IronsourceInitManager extends UnpackagedInitManager {
    private static final IronsourceInitManager INSTANCE = new IronsourceInitManager();

    public static IronsourceInitManager getInstance() {
        return INSTANCE;
    }

    private IronsourceInitManager() {
        super("ironsource", "ironSource");
    }
}
