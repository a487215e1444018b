// Stand-in for the Facebook SDK's access token: it names the signed-in stand-in account
// ("email,first name,last name").
package com.facebook;

public final class AccessToken {

    final String account;

    public AccessToken(String account) {
        this.account = account;
    }
}
