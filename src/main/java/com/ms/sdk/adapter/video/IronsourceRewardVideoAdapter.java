// The ironSource SDK is not packaged in this app (AdUnionCheckHelper finds none of its classes):
// this adapter is only what its factory needs to compile, and a load fails with that message.
package com.ms.sdk.adapter.video;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;

public class IronsourceRewardVideoAdapter extends MsBaseAdapter {

    public static IronsourceRewardVideoAdapter newInstance() {
        return new IronsourceRewardVideoAdapter();
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    @Override
    public void load(LoadCallback<String> loadCallback) {
        loadCallback.onError(mAffInfo.getPrimaryKey(), "ironSource SDK is not packaged");
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void show() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
