/*
 * Maps a network name to a reward video adapter: "max" through its constructor, and "admob" and
 * "ironsource" through their newInstance methods. Each is returned only when AdUnionCheckHelper
 * reports the network as present. Unknown names give null, and a null type throws at equals.
 */
package com.ms.sdk.factory.video;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.video.AdmobRewardVideoAdapter;
import com.ms.sdk.adapter.video.IronsourceRewardVideoAdapter;
import com.ms.sdk.adapter.video.MaxRewardVideoAdapter;
import com.ms.sdk.factory.base.BaseAdapterFactory;
import com.ms.sdk.helper.AdUnionCheckHelper;

public class VideoAdapterFactory  extends BaseAdapterFactory {

    @Override
    public MsBaseAdapter createAdapter(String type) {

        if (type.equals("max")) {
            return AdUnionCheckHelper.hasMax() ? new MaxRewardVideoAdapter() : null;
        }

        if (type.equals("admob")) {
            return AdUnionCheckHelper.hasAdmobMediation() ? AdmobRewardVideoAdapter.newInstance() : null;
        }

        if (type.equals("ironsource")) {
            return AdUnionCheckHelper.hasIronSrcMediation() ? IronsourceRewardVideoAdapter.newInstance() : null;
        }

        return null;


    }

}
