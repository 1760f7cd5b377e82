/*
 * Constants only: three event keys for an ad load's start, success and failure, plus four param
 * keys sent with them.
 */
package com.ms.sdk.string;

/**
 * Keys of the ad tracking events and their params.
 */
public class AdsStrTable {
    public static final String ADS_MAP_KEY_NAME_LOAD = "LOAD";
    public static final String ADS_MAP_KEY_NAME_LOADOK = "LOADOK";
    public static final String ADS_MAP_KEY_NAME_LOADNOK = "LOADNOK";
    /**
     * Param keys are lower-case, while the event keys above are upper-case.
     */
    public static final String ADS_MAP_KEY_NAME___aff_info = "aff_info";
    public static final String ADS_MAP_KEY_NAME___ad_id = "ad_id";
    public static final String ADS_MAP_KEY_NAME___req_id = "req_id";
    public static final String ADS_MAP_KEY_NAME___load_time = "load_time";
}
