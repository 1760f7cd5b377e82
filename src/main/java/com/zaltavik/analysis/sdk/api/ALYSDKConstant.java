package com.zaltavik.analysis.sdk.api;

/**
 * Switches shared by the whole SDK.
 */
public class ALYSDKConstant {
    /** Build-time switch for the verbose traces. */
    public static final boolean DEBUG = false;

    /** Set by enalbeDebugMode: the SDK then logs what it does. */
    public static boolean debugMode = false;

    /** The isTest flag given to startSdk. */
    public static boolean USE_TEST_SERVER = false;
}
