/*
 * Static entry points that check a game's login arguments and forward them to the shared
 * `LoginManager` singleton. The `huaWeiLogin` variants build a JSON payload, Base64-encode it, and
 * send it through `commonLogin`. `loginWithAASDK` and the `commonLogin` overload that takes a map
 * go through `commonLoginWithParams`. The Facebook, guest, portal and Twitter calls each use their
 * own `LoginManager` method, and the deprecated overloads only drop their `Context`. A static
 * listener is stored here for other code to read back.
 */
package com.zaltavik.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.SdkLogger;
import com.zaltavik.ext.ALYLoginOuterListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import analysis.controller.AnalysisController;
import app.login.LoginManager;
import app.login.constants.ParamKeys;

public class ALYLogin {
    /**
     * Only `type` is checked: an empty or null `type` is logged and the login is dropped.
     * `gameAccountId` and `loginPayload` are passed on as given, even when null.
     */
    public static void commonLogin(String type, String gameAccountId, String loginPayload) {
        if (TextUtils.isEmpty(type)) {
            SdkLogger.error("type can't be null and empty.");
            return;
        }
        LoginManager.getInstance().commonLogin(type, gameAccountId, loginPayload);
    }

    /**
     * The `Context` is ignored, and the call behaves exactly like the three-argument
     * `facebookLogin`.
     */
    @Deprecated
    public static void facebookLogin(Context context, String gameAccountId, String accountToken, String serverVerifyUrl) {
        facebookLogin(gameAccountId, accountToken, serverVerifyUrl);
    }

    /**
     * Returns whatever `setLoginListener` stored last, or null if it was never called.
     */
    public static ALYLoginOuterListener getLoginListener() {
        return loginListener;
    }

    @Deprecated
    public static void guestLogin(Context context, String gameAccountId) {
        guestLogin(gameAccountId);
    }

    /**
     * Four arguments are required and four are optional. The payload always sets `AUTH_FLAG` to 1,
     * which separates it from `huaWeiLoginNonAuth`.
     */
    public static void huaWeiLogin(String appId, String cpId, String ts, String playerId, String playerLevel, String playerSSign, String displayName, String gameAuthSign) {
        String loginPayload;
        try {
            if (TextUtils.isEmpty(appId)) {
                SdkLogger.error("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }
            if (TextUtils.isEmpty(cpId)) {
                SdkLogger.error("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }
            if (TextUtils.isEmpty(ts)) {
                SdkLogger.error("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }
            if (TextUtils.isEmpty(playerId)) {
                SdkLogger.error("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }
            // Nulls become empty strings because `JSONObject.put` with a null value removes the
            // key. This way all seven keys always appear in the payload.
            if (playerLevel == null) {
                playerLevel = "";
            }
            if (playerSSign == null) {
                playerSSign = "";
            }
            if (displayName == null) {
                displayName = "";
            }
            if (gameAuthSign == null) {
                gameAuthSign = "";
            }
            JSONObject json = new JSONObject();
            json.put(ParamKeys.APP_ID, appId);
            json.put(ParamKeys.CP_ID, cpId);
            json.put(ParamKeys.PLAYER_ID, playerId);
            json.put(ParamKeys.DISPLAY_NAME, displayName);
            json.put(ParamKeys.PLAYER_SSIGN, playerSSign);
            json.put(ParamKeys.PLAYER_LEVEL, playerLevel);
            json.put(ParamKeys.GAME_AUTH_SIGN, gameAuthSign);
            json.put(ParamKeys.AUTH_FLAG, 1);
            // Flag 0 is `Base64.DEFAULT`, so long output can contain line breaks. For example, a
            // JSON string longer than 57 bytes encodes to more than 76 characters and gets
            // wrapped.
            loginPayload = Base64.encodeToString(json.toString().getBytes(), 0);
        } catch (Exception e) {
            SdkLogger.error("huaWeiLogin failed, exception:" + e);
            e.printStackTrace();
            return;
        }
        // `ts` is the value sent as the `gameAccountId` argument, under the `LOGIN_TYPE_HUAWEI`
        // type.
        commonLogin(ParamKeys.LOGIN_TYPE_HUAWEI, ts, loginPayload);
    }

    /**
     * Uses the same four required checks as `huaWeiLogin`, but the payload holds only app, cp and
     * player ids with `AUTH_FLAG` 0. The log messages reuse the `huaWeiLogin` wording.
     */
    public static void huaWeiLoginNonAuth(String appId, String cpid, String ts, String playerId) {
        String loginPayload;
        try {
            if (TextUtils.isEmpty(appId)) {
                SdkLogger.error("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }
            if (TextUtils.isEmpty(cpid)) {
                SdkLogger.error("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }
            if (TextUtils.isEmpty(ts)) {
                SdkLogger.error("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }
            if (TextUtils.isEmpty(playerId)) {
                SdkLogger.error("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }
            JSONObject json = new JSONObject();
            json.put(ParamKeys.APP_ID, appId);
            json.put(ParamKeys.CP_ID, cpid);
            json.put(ParamKeys.PLAYER_ID, playerId);
            json.put(ParamKeys.AUTH_FLAG, 0);
            loginPayload = Base64.encodeToString(json.toString().getBytes(), 0);
        } catch (Exception e) {
            SdkLogger.error("huaWeiLogin failed, exception:" + e);
            e.printStackTrace();
            return;
        }
        commonLogin(ParamKeys.LOGIN_TYPE_HUAWEI, ts, loginPayload);
    }

    /**
     * `type`, `ggid` and `gameAccountId` must all be non-empty. `loginPayload` and `params` are
     * not checked.
     */
    public static void loginWithAASDK(String type, String gameAccountId, String ggid, String loginPayload, Map<String, String> params) {
        if (TextUtils.isEmpty(type)) {
            SdkLogger.error("loginWithAASDK, type can't be null");
            return;
        }
        if (TextUtils.isEmpty(ggid)) {
            SdkLogger.error("loginWithAASDK, ggid can't be null");
            return;
        }
        if (TextUtils.isEmpty(gameAccountId)) {
            SdkLogger.error("loginWithAASDK, gameAccountId can't be null");
            return;
        }
        // With no handler from `AnalysisController`, the method returns without logging, so the
        // caller gets no sign that the login was skipped.
        if (AnalysisController.getInstance().getHandler() == null) {
            return;
        }
        LoginManager.getInstance().commonLoginWithParams(type, gameAccountId, ggid, loginPayload, params);
    }

    @Deprecated
    public static void portalLogin(Context context, String gameAccountId, String accountToken) {
        portalLogin(gameAccountId, accountToken);
    }

    public static void setLoginListener(ALYLoginOuterListener outerListener) {
        loginListener = outerListener;
    }

    @Deprecated
    public static void twitterLogin(Context context, String gameAccountId, long userId, String loginName, String token) {
        twitterLogin(gameAccountId, userId, loginName, token);
    }

    /**
     * Sends an empty `ggid`. That is the same `LoginManager` call `loginWithAASDK` makes, but
     * without that method's required `ggid`, account id and handler checks.
     */
    public static void commonLogin(String type, String gameAccountId, String loginPayload, Map<String, String> params) {
        if (TextUtils.isEmpty(type)) {
            SdkLogger.error("type can't be null and empty.");
            return;
        }
        LoginManager.getInstance().commonLoginWithParams(type, gameAccountId, "", loginPayload, params);
    }

    /**
     * Does no argument checks. The debug line is written only when `ALYSDKConstant.DEBUG` is set.
     */
    public static void facebookLogin(String gameAccountId, String accountToken, String serverVerifyUrl) {
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.debug("===> facebookLogin playerId:" + gameAccountId + ", openId:" + accountToken);
        }
        LoginManager.getInstance().facebookLogin(gameAccountId, accountToken, serverVerifyUrl);
    }

    /**
     * Passes `gameAccountId` on unchecked, even when null or empty.
     */
    public static void guestLogin(String gameAccountId) {
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.debug("===> guestLogin playerId:" + gameAccountId);
        }
        LoginManager.getInstance().guestLogin(gameAccountId);
    }

    /**
     * `accountToken` is written to the debug log as the portal id when `DEBUG` is set.
     */
    public static void portalLogin(String gameAccountId, String accountToken) {
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.debug("===> portalLogin playerId:" + gameAccountId + " portalId:" + accountToken);
        }
        LoginManager.getInstance().portalLogin(gameAccountId, accountToken);
    }

    /**
     * Unlike the `huaWeiLogin` variants, the JSON is passed to `accountLogin` as plain text, not
     * Base64-encoded, and no login type is given. `userId` is stored as a number.
     */
    public static void twitterLogin(String gameAccountId, long userId, String userName, String authToken) {
        if (ALYSDKConstant.DEBUG) {
            SdkLogger.debug("===> twitterLogin playerId:" + gameAccountId + ", twitterId:" + userId + ", twitterUserName:" + userName);
        }
        JSONObject json = new JSONObject();
        try {
            json.put(ParamKeys.TWITTER_ID, userId);
            json.put(ParamKeys.TWITTER_USER_NAME, userName);
            json.put(ParamKeys.TWITTER_AUTH_TOKEN, authToken);
        } catch (JSONException e) {
        }
        LoginManager.getInstance().accountLogin(gameAccountId, json.toString());
    }

    /**
     * A single static slot shared by all callers and replaced on each `setLoginListener` call.
     */
    private static ALYLoginOuterListener loginListener;
}
