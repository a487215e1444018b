// Stand-in for the Facebook SDK's LoginManager (a sign-in service that is not rebuilt here).
package com.facebook.login;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
