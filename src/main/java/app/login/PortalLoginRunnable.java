/*
 * Runnable that, once the handler runs it, starts a portal-type login by passing the stored
 * account and token to dispatchLogin.
 */
package app.login;

import app.login.constants.ParamKeys;

class PortalLoginRunnable implements Runnable {
    final LoginManager loginManager;
    final String account;
    final String token;

    PortalLoginRunnable(LoginManager loginManager, String account, String token) {
        this.loginManager = loginManager;
        this.account = account;
        this.token = token;
    }

    @Override
    public void run() {
        loginManager.dispatchLogin(ParamKeys.LOGIN_TYPE_PORTAL, account, token);
    }
}
