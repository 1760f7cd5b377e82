/*
 * Holds the fixed endpoint addresses used by the reporting code, both as constants and as static
 * methods that each return a literal string.
 */
package app.network.report;

public class ReportUrls {
    public static final String TRACE_URL = "https://accountkit.sdk-vendor.example/v1.0/account/trace";
    public static final String GG_DIRECT_URL = "https://ssl08.sdk-vendor.example/p/ggdirect";
    public static final String INSTALL_URL = "https://stat.sdk-vendor.example/install";

    /**
     * A key string rather than an address; it sits among the URLs but nothing in this class opens
     * a connection with it.
     */
    public static final String INSTALL_REPORT_KEY = "SHARE_HANCE_KEY_INSTALL_REPORT";
    public static final String CONF_URL = "https://i.sdk-vendor.example/tracking_sdk_conf.lua";
    /**
     * Backup for CONF_URL, reached over plain HTTP on a non-default port.
     */
    public static final String CONF_URL_BACKUP = "http://ecs-hk-01.sdk-vendor.example:99/tracking_sdk_conf.lua";
     public static final String LOG_TEST_URL = "https://sta-test.sdk-vendor.example/log";
    public static final String LOG_URL = "https://c-sta.sdk-vendor.example/log";

    public static String ubtFeaturesUrl() {
        return "https://feature-data.sdk-vendor.example/pub/fetchUbtFeatures";
    }

    public static String abTestUrl() {
        return "https://ab-test.sdk-vendor.example";
    }

    public static String firebaseIdUrl() {
        return "https://a-sta.sdk-vendor.example/user/firebaseId";
    }

    public static String userRegisterUrl() {
        return "https://a-sta.sdk-vendor.example/userRegister";
    }

    /**
     * Returns the same address as CONF_URL.
     */
    public static String trackingConfUrl() {
        return "https://i.sdk-vendor.example/tracking_sdk_conf.lua";
    }

    public static String afIdUrl() {
        return "https://a-sta.sdk-vendor.example/user/afId";
    }

    /**
     * ReportUploader.postReport builds its request from this method, not from LOG_URL, though both
     * hold the same address.
     */
    public static String logUrl() {
        return "https://c-sta.sdk-vendor.example/log";
    }

    public static String secureFeaturesUrl() {
        return "https://feature-data.sdk-vendor.example/pub/secureFetchFeatures";
    }
}
