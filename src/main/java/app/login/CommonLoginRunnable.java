/*
 * Runnable that carries a common login's type, token, sex, birthday and extras to doCommonLogin
 * when the handler runs it.
 */
package app.login;

import java.util.Map;

class CommonLoginRunnable implements Runnable {
    final LoginManager loginManager;
    final String loginType;
    final String token;
    final String sex;
    final String birthday;
    /**
     * Held by reference and read only when run executes, so changes the caller makes before then
     * end up in the request.
     */
    final Map params;

    CommonLoginRunnable(LoginManager loginManager, String loginType, String token, String sex, String birthday, Map params) {
        this.loginManager = loginManager;
        this.loginType = loginType;
        this.token = token;
        this.sex = sex;
        this.birthday = birthday;
        this.params = params;
    }

    @Override
    public void run() {
        // doCommonLogin sends the birthday as the account parameter.
        loginManager.doCommonLogin(loginType, token, sex, birthday, params);
    }
}
