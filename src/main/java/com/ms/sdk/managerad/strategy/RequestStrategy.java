package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.managerad.config.ConfigItem;

import java.util.HashSet;

/**
 * How a placement's networks are requested, and which loaded ad it gives for showing.
 */
public interface RequestStrategy {
    void setConfigItem(ConfigItem configItem);

    HashSet<String> getReadyAffNames();

    void load(Context context);

    void preload(Context context);

    MsBaseAdapter peek(Context context, String route, boolean needLoad);

    void doAfterAdapterShowed(MsBaseAdapter adapter);
}
