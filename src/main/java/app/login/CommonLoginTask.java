/*
 * Runnable that passes a caller-chosen login type, with the account and token, to dispatchLogin
 * once the handler runs it.
 */
package app.login;

class CommonLoginTask implements Runnable {
    final LoginManager loginManager;
    final String loginType;
    final String account;
    final String token;

    CommonLoginTask(LoginManager loginManager, String loginType, String account, String token) {
        this.loginManager = loginManager;
        this.loginType = loginType;
        this.account = account;
        this.token = token;
    }

    @Override
    public void run() {
        loginManager.dispatchLogin(loginType, account, token);
    }
}
