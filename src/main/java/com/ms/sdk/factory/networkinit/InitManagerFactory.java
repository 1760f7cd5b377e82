/*
 * Maps a network name ("admob", "max" or "ironsource") to that network's init manager, taken from
 * its getInstance rather than newly constructed. The manager is returned only when
 * AdUnionCheckHelper reports the network as present. Otherwise, and for unknown names, the result
 * is null.
 */
package com.ms.sdk.factory.networkinit;

import com.ms.sdk.adapter.networkInit.AdmobInitManager;
import com.ms.sdk.adapter.networkInit.IronsourceInitManager;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.adapter.networkInit.MsAdInitManager;
import com.ms.sdk.helper.AdUnionCheckHelper;

public class InitManagerFactory {

    public InitManagerFactory() {

    }

    public static MsAdInitManager createInitManager(String type) {

        if (type.equals("admob")) {
            return AdUnionCheckHelper.hasAdmobMediation() ? AdmobInitManager.getInstance() : null;
        }

        if (type.equals("max")) {
            return AdUnionCheckHelper.hasMax() ? MaxInitManager.getInstance() : null;
        }

        if (type.equals("ironsource")) {
            return AdUnionCheckHelper.hasIronSrcMediation() ? IronsourceInitManager.getInstance() : null;
        }
        return null;

    }

}
