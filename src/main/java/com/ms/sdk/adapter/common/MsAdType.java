/*
 * Three ad formats: interstitial, rewarded video and banner.
 */
package com.ms.sdk.adapter.common;

public enum MsAdType {
    INTERSTITIAL,
    REWARDVIDEO,
    BANNER
}
