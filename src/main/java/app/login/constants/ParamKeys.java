/*
 * Shared string constants for the analytics and login code: SQL fragments that build statements on
 * the event_log table, JSON, preference and request keys, HTTP header names with their values, and
 * class or member names kept as text. The SQL pieces are only valid once concatenated, so their
 * leading and trailing spaces, quotes and open parentheses are part of the statement. Two static
 * checks, hasAllValues and isFresh, report whether constants are non-empty; neither changes any
 * state.
 */
package app.login.constants;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that reads it,
 * and a changed value reaches those classes only after they are recompiled. Several names share
 * one value (EXTRA, EXTRA_JSON_KEY, EXTRA_KEY, KEY_EXTRA and PARAM_EXTRA are all "extra"), and
 * editing one leaves the others unchanged.
 */
public final class ParamKeys {
    public static final String ACCESS_KEY = "ad_access_key";
    public static final String ACTION_USER_ID_RESULT = "com.zaltavik.analysis.ACTION_USER_ID_RESULT";
    public static final String ACTIVITY_MAP_FIELD = "mActivities";
    public static final String AF_ID = "af_id";
    public static final String ANDROID_ID = "android_id";
    public static final String APP_ID = "app_id";
    public static final String APP_INFO = "app_info";
    public static final String APP_INSTANCE_ID = "app_instance_id";
    public static final String APP_KEY = "app_key";
    public static final String APP_VERSION = "app_version";
    public static final String AUTH_FLAG = "auth";
    public static final String CALLBACK_LOG_TAG = "unity_callback";
    public static final String CAMPAIGN = "campaign";
    public static final String CAMPAIGN_JSON_KEY = "campaign";
    public static final String CAMPAIGN_KEY = "install_campaign";
    public static final String CHANNEL = "channel";
    public static final String CHANNEL_KEY = "install_channel";
    /**
     * COLUMN_ID, COLUMN_KEY and COLUMN_VALUE must match the column names in CREATE_TABLE ("ID",
     * "key", "value"); LoadQueue reads each row map by COLUMN_ID and COLUMN_VALUE, and a row whose
     * value is missing is sent as an empty string.
     */
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String COMMON_HEADER = "X-Sdk-Client";
    public static final String COMMON_HEADER_VALUE = "android";
    public static final String CONFIG_FILE_PATH = "install_config.json";
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String CONTEXT_PARAM_KEY = "pkg";
    public static final String CP_ID = "cp_id";
    /**
     * The index covers (sendState, failtime), the two columns that WHERE_FAIL_PREFIX tests and
     * SET_FAIL_TIME writes; IF NOT EXISTS lets the statement run again on an existing database
     * without error.
     */
    public static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS idx_event_state ON event_log (sendState, failtime)";
    /**
     * The table name is written out here and in CREATE_INDEX rather than taken from TABLE_NAME, so
     * a rename must change all three. New rows start with sendState '1', level 0, failtime 0 and
     * extra_int 0, and ID comes from AUTOINCREMENT, so SQLite never reuses the id of a deleted
     * row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS event_log (ID INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, sendState TEXT DEFAULT '1', value TEXT, sessionId TEXT, level INTEGER DEFAULT 0, date INTEGER, failtime INTEGER DEFAULT 0, extra_int INTEGER DEFAULT 0)";
    /**
     * Together with ACTIVITY_MAP_FIELD these name a platform class, its static method and a field
     * as plain text; the compiler cannot check them, so a name that no longer exists surfaces only
     * when it is looked up at run time.
     */
    public static final String CURRENT_ACTIVITY_CLASS = "android.app.ActivityThread";
    public static final String CURRENT_ACTIVITY_METHOD = "currentActivityThread";
    public static final String DB_NAME_PREFIX = "aly_";
    /**
     * DELETE_FROM, INSERT_INTO and SELECT_COUNT end in a space so the table name follows directly:
     * DELETE_FROM + TABLE_NAME gives "DELETE FROM event_log", which with no WHERE clause removes
     * every row.
     */
    public static final String DELETE_FROM = "DELETE FROM ";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_INFO = "device_info";
    public static final String DISPLAY_NAME = "display_name";
    public static final String DYNAMIC_HEADER = "X-Sdk-Body";
    public static final String EVENT = "event";
    public static final String EVENT_DATA = "event_data";
    public static final String EVENT_LOGIN_STATUS = "login_status";
    public static final String EVENT_PARAMS = "event_params";
    public static final String EVENT_TYPE = "event_type";
    public static final String EVENT_USER_ID = "sdk_user_id";
    public static final String EXTRA = "extra";
    public static final String EXTRA_HEADER = "X-Sdk-Version";
    public static final String EXTRA_HEADER_VALUE = "4205";
    public static final String EXTRA_JSON_KEY = "extra";
    public static final String EXTRA_KEY = "extra";
    public static final String EXTRA_USER_ID = "user_id";
    /**
     * Each fixed header name pairs with the value after it; "Connection: close" asks the server to
     * close the connection after its response, so the next request opens a new one.
     */
    public static final String FIRST_FIXED_HEADER = "Accept-Charset";
    public static final String FIRST_FIXED_VALUE = "UTF-8";
    public static final String FORMAT_DEFAULT = "json";
    public static final String FORMAT_FALLBACK = "text";
    public static final String FORMAT_HEADER = "X-Data-Format";
    public static final String FORMAT_POST = "form";
    public static final String GAME_AUTH_SIGN = "game_auth_sign";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_ACCEPT_VALUE = "application/json";
    /**
     * Same header name as CONTENT_TYPE_HEADER; the two constants are separate, so changing one
     * does not change the other.
     */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TYPE_VALUE = "application/json; charset=utf-8";
    public static final String HEADER_EXTRA = "X-Sdk-Extra";
    public static final String HEADER_TYPE = "X-Request-Type";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_USER_AGENT_VALUE = "AlyAnalysis-Android/4.2.0.5";
    public static final String INSERT_INTO = "INSERT INTO ";
    public static final String INSTALL_EVENT = "install";
    public static final String INSTALL_INT_KEY = "install_type";
    public static final String KEY_ADVERTISING_ID = "gaid";
    public static final String KEY_AFID_CACHE = "af_id";
    public static final String KEY_ANDROID_ID = "android_id";
    public static final String KEY_APP_SIGNATURE = "app_signature";
    public static final String KEY_BATTERY_LEVEL = "battery_level";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_CARRIER = "carrier";
    public static final String KEY_CI_FLAG = "ci_flag";
    public static final String KEY_CONFIG_DATA = "config_data";
    public static final String KEY_CONFIG_ID = "config_id";
    public static final String KEY_CONFIG_ID_MAP = "config_id";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_CPU_COUNT = "cpu_count";
    public static final String KEY_DATA = "data";
    public static final String KEY_DENSITY = "density";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_ENABLED = "enabled";
    /**
     * Shares "data" with KEY_DATA, so both refer to the same JSON field.
     */
    public static final String KEY_ENCODED_DATA = "data";
    public static final String KEY_EVENT = "event";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_GAID = "gaid";
    public static final String KEY_INSTALL_FLAG = "install_flag";
    public static final String KEY_INSTALL_ID = "install_id";
    public static final String KEY_INSTALL_TIME = "install_time";
    public static final String KEY_IS_DEBUG = "is_debug";
    public static final String KEY_LAST_REFRESH_TIME = "last_refresh_time";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_MEMORY_TOTAL = "memory_total";
    public static final String KEY_MODEL = "model";
    public static final String KEY_NETWORK_CONNECTED = "network_connected";
    public static final String KEY_NETWORK_OPERATOR = "network_operator";
    public static final String KEY_OPEN_ID = "open_id";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_PENDING_FLAG = "install_pending";
    public static final String KEY_PID = "pid";
    public static final String KEY_PRIVACY_DISABLED = "privacy_disabled";
    public static final String KEY_RECEIVE_REFERRER = "install_referrer";
    public static final String KEY_RETRY_FLAG = "install_retry";
    public static final String KEY_SCREEN_HEIGHT = "screen_height";
    public static final String KEY_SCREEN_SIZE = "screen_size";
    public static final String KEY_SCREEN_WIDTH = "screen_width";
    public static final String KEY_SDK_ID = "sdk_id";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_SEND_STATUS = "send_status";
    public static final String KEY_SIGNATURE = "sign";
    public static final String KEY_SIM_STATE = "sim_state";
    public static final String KEY_STATUS_CODE = "code";
    public static final String KEY_STORAGE_FREE = "storage_free";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_SWITCHES = "switches";
    public static final String KEY_SWITCH_ENABLED = "enabled";
    public static final String KEY_TIMEZONE_OFFSET = "timezone_offset";
    public static final String KEY_UNSET = "unset";
    public static final String KEY_UPTIME = "uptime";
    public static final String KEY_USER_ID = "user_id";
    public static final String LABEL_JSON_ERROR = "json_error";
    public static final String LABEL_SUCCESS = "success";
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_GUEST = "guest";
    public static final String LOGIN_TYPE_HUAWEI = "huawei";
    public static final String LOGIN_TYPE_PORTAL = "portal";
    public static final String LOG_CHANNEL = "log_channel";
    public static final String LOG_TAG_GIVE_UP = "give_up";
    public static final String LOG_TAG_NO_USER = "no_user_id";
    public static final String LOG_TAG_RESULT = "result";
    public static final String NESTED_JSON_KEY = "config";
    public static final String NETWORK_TYPE = "network_type";
    public static final String NOT_SET_VALUE = "not set";
    public static final String OPEN_ID = "open_id";
    /**
     * Sorts by level, highest first, then by date, oldest first, and ends with "LIMIT " so the
     * caller appends a row count: appending 50 gives "... LIMIT 50". A level 2 row comes before
     * any level 0 row whatever their dates; among equal levels the earliest event comes first.
     */
    public static final String ORDER_BY_LIMIT = " ORDER BY level DESC, date ASC LIMIT ";
    public static final String PACKAGE_NAME = "package_name";
    public static final String PARAM_ACCOUNT = "account";
    public static final String PARAM_APP_KEY = "app_key";
    public static final String PARAM_APP_TYPE = "app_type";
    public static final String PARAM_BLANK = "blank";
    public static final String PARAM_BUILD = "build";
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_CHANNEL_HASH = "channel_hash";
    public static final String PARAM_CHANNEL_KEY = "channel_key";
    public static final String PARAM_CONFIG_VERSION = "config_version";
    public static final String PARAM_COORDINATES = "coordinates";
    public static final String PARAM_DEFAULT_REFERRER = "default_referrer";
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String PARAM_EXTRA = "extra";
    public static final String PARAM_GMS_FLAG = "gms";
    public static final String PARAM_GAID = "gaid";
    /**
     * Holds "channel", the same value as CHANNEL and PARAM_CHANNEL, not the "channel_hash" of
     * PARAM_CHANNEL_HASH.
     */
    public static final String PARAM_HASH_KEY = "channel";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_INSTALL_FLAG = "install_flag";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_LOGIN_KEY = "login_type";
    public static final String PARAM_LOGIN_STATUS = "status";
    public static final String PARAM_LOGIN_TYPE = "login_type";
    public static final String PARAM_MAC = "mac";
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_OPEN_ID = "open_id";
    public static final String PARAM_OS_VERSION = "os_version";
    public static final String PARAM_PACKAGE = "package";
    public static final String PARAM_PACKAGE_NAME = "package_name";
    public static final String PARAM_PDT_ID = "pdt_id";
    public static final String PARAM_PID = "pid";
    public static final String PARAM_PLACEHOLDER = "placeholder";
    public static final String PARAM_PREF_A = "install_pref_a";
    public static final String PARAM_PREF_B = "install_pref_b";
    public static final String PARAM_REFERRER = "referrer";
    public static final String PARAM_REFERRER_TYPE = "referrer_type";
    public static final String PARAM_SDK_TYPE = "sdk_type";
    public static final String PARAM_SDK_VERSION = "sdk_version";
    public static final String PARAM_SUFFIX = "_install";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_VERSION_CODE = "version_code";
    public static final String PENDING_SIZE = "pending:";
    public static final String PLATFORM = "platform";
    public static final String PLAYER_ID = "player_id";
    public static final String PLAYER_LEVEL = "player_level";
    public static final String PLAYER_SSIGN = "player_ssign";
    public static final String PREF_AF_ID = "af_id";
    public static final String PREF_DEVICE_ID = "device_id";
    public static final String PREF_PREFIX = "aly_prefs_";
    /**
     * Shares "install_referrer" with REFERRER_KEY and KEY_RECEIVE_REFERRER, so all three name one
     * preference or JSON key.
     */
    public static final String PREF_REFERRER_CACHE = "install_referrer";
    public static final String PREF_REFERRER_PARAMS = "referrer_params";
    public static final String PREF_USER_ID = "user_id";
    public static final String PROMOTION_JSON_KEY = "promotion";
    public static final String PROMOTION_KEY = "install_promotion";
    /**
     * A fully qualified class name kept as text, so this class has no compile-time link to that
     * library.
     */
    public static final String REFERRER_CLIENT_CLASS = "com.android.installreferrer.api.InstallReferrerClient";
    public static final String REFERRER_KEY = "install_referrer";
    public static final String REPORT_NAME = "log_report";
    public static final String RESPONSE_CODE_KEY = "code";
    public static final String RESPONSE_PREFIX_HTML = "<";
    public static final String RESPONSE_PREFIX_ERROR = "error";
    public static final String RESPONSE_SUCCESS_MESSAGE = "success";
    public static final String RESULT_FAIL = "fail";
    public static final String SDK_TYPE_VALUE = "android";
    public static final String SDK_VERSION = "sdk_version";
    public static final String SECOND_FIXED_HEADER = "Connection";
    public static final String SECOND_FIXED_VALUE = "close";
    public static final String SECRET_KEY = "ad_secret_key";
    public static final String SELECT_COUNT = "SELECT COUNT(*) FROM ";
    public static final String SENT_FLAG_KEY = "install_sent";
    /**
     * SEP_KV goes between a key and its value and SEP_PAIRS between pairs, as in "a=1&b=2";
     * SEPARATOR "|" is a different delimiter and cannot stand in for either.
     */
    public static final String SEPARATOR = "|";
    public static final String SEP_KV = "=";
    public static final String SEP_PAIRS = "&";
    /**
     * A SET clause for an UPDATE on event_log: it puts a row back to sendState '1', adds one to
     * extra_int and ends at "failtime=", so the caller appends a time and then a WHERE. A row that
     * fails twice goes from extra_int 0 to 2.
     */
    public static final String SET_FAIL_TIME = " SET sendState='1',extra_int=extra_int+1,failtime=";
    public static final String TABLE_NAME = "event_log";
    public static final String TASK_NAME = "install";
    public static final String TWITTER_AUTH_TOKEN = "twitter_auth_token";
    public static final String TWITTER_ID = "twitter_id";
    public static final String TWITTER_USER_NAME = "twitter_user_name";
    public static final String TYPE_ALT = "post";
    public static final String TYPE_DEFAULT = "get";
    /**
     * Like the ActivityThread names, this class name, field and method are looked up by their text
     * at run time, and a wrong name shows up only then.
     */
    public static final String UNITY_ACTIVITY_FIELD = "currentActivity";
    public static final String UNITY_ACTIVITY_TYPE = "android.app.Activity";
    public static final String UNITY_CALLBACK_METHOD = "UnitySendMessage";
    public static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";
    /**
     * Differs from NOT_SET_VALUE ("not set") only by an underscore in place of the space, so a
     * comparison against one never matches the other.
     */
    public static final String UNSET_VALUE = "not_set";
    public static final String USER_ID = "user_id";
    /**
     * INSERT_INTO + TABLE_NAME + this gives "INSERT INTO event_log
     * (key,sendState,value,sessionId,level,date) VALUES ('"; the caller then writes the key,
     * closes the quote and gives the other five values in this column order, while ID, failtime
     * and extra_int take their defaults.
     */
    public static final String VALUES_START = " (key,sendState,value,sessionId,level,date) VALUES ('";
    public static final String VALUE_DEFAULT_REFERRER = "default";
    public static final String VALUE_NON_ORGANIC = "non_organic";
    public static final String VALUE_APK_PROMOTION = "apk_promotion";
    public static final String VALUE_ORGANIC = "organic";
    public static final String VERSION = "version";
    /**
     * Matches only rows still in sendState '1' and leaves a parenthesis open; the caller appends a
     * condition and must add the closing ")", or SQLite rejects the statement.
     */
    public static final String WHERE_FAIL_PREFIX = " WHERE sendState='1' AND (";

    /**
     * True when every constant above holds a non-empty value.
     */
    public static boolean hasAllValues() {
        try {
            // getDeclaredFields returns only this class's own fields, in no fixed order. The test
            // is exact type String plus static, so any such field added later is checked too, and
            // the first null or empty one makes the result false. field.get(null) is enough
            // because every checked field is static.
            for (java.lang.reflect.Field field : ParamKeys.class.getDeclaredFields()) {
                if (field.getType() == String.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    String value = (String) field.get(null);
                    if (value == null || value.length() == 0) {
                        return false;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A field that cannot be read counts as a failure instead of being skipped.
            return false;
        }
        return true;
    }

    /**
     * True when the constants the user id request needs are non-empty.
     */
    public static boolean isFresh() {
        // Checks these eleven keys in this order and returns false at the first null or empty one;
        // unlike hasAllValues, a constant left out of this list never affects the result.
        String[] needed = {KEY_DEVICE_ID, KEY_ANDROID_ID, KEY_OPEN_ID, KEY_SDK_ID, KEY_SIGNATURE, KEY_SDK_VERSION,
                KEY_INSTALL_ID, KEY_PID, KEY_ADVERTISING_ID, KEY_INSTALL_TIME, KEY_ENCODED_DATA};
        for (String value : needed) {
            if (value == null || value.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
