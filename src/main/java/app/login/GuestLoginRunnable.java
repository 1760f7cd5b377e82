/*
 * Runnable that starts a guest-type login through dispatchLogin, using the stored token, once the
 * handler runs it.
 */
package app.login;

import app.login.constants.ParamKeys;

class GuestLoginRunnable implements Runnable {
    final LoginManager loginManager;
    final String token;

    GuestLoginRunnable(LoginManager loginManager, String token) {
        this.loginManager = loginManager;
        this.token = token;
    }

    @Override
    public void run() {
        // The account is always sent as an empty string.
        loginManager.dispatchLogin(ParamKeys.LOGIN_TYPE_GUEST, "", token);
    }
}
