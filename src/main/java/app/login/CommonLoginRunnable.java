package app.login;

import java.util.Map;

class CommonLoginRunnable implements Runnable {
    final LoginManager loginManager;
    final String loginType;
    final String token;
    final String extra;
    final String account;
    final Map params;

    CommonLoginRunnable(LoginManager loginManager, String loginType, String token, String extra, String account, Map params) {
        this.loginManager = loginManager;
        this.loginType = loginType;
        this.token = token;
        this.extra = extra;
        this.account = account;
        this.params = params;
    }

    @Override
    public void run() {
        // extra arrives as doCommonLogin's sex and account as its birthday. The birthday is then
        // sent as the account parameter.
        loginManager.doCommonLogin(loginType, token, extra, account, params);
    }
}
