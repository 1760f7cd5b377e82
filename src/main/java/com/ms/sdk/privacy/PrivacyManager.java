package com.ms.sdk.privacy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's privacy choices (GDPR consent, COPPA, CCPA) that the networks are told at init,
 * kept across restarts. A choice never made is Unknown.
 */
public class PrivacyManager {
    private static final String PREFS = "ms_sdk_privacy";

    public enum AccessPrivacyNameEnum {
        GDPR,
        COPPA,
        CCPA
    }

    public enum AccessPrivacyInfoStatusEnum {
        AccessPrivacyInfoStatusUnknown,
        AccessPrivacyInfoStatusAccepted,
        AccessPrivacyInfoStatusDenied
    }

    public static void setPrivacyInfo(Context context, AccessPrivacyNameEnum name, AccessPrivacyInfoStatusEnum status) {
        prefs(context).edit().putString(name.name(), status.name()).apply();
    }

    public static AccessPrivacyInfoStatusEnum getPrivacyInfo(Context context, AccessPrivacyNameEnum name) {
        String status = prefs(context).getString(name.name(), null);
        return status == null ? AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnknown
                : AccessPrivacyInfoStatusEnum.valueOf(status);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
