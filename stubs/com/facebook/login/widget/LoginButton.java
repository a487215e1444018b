// Stand-in for the Facebook SDK's LoginButton, a sign-in service that is not rebuilt here.
// A click signs in the account that the setting "standin.facebook.account" names, as
// "email,first name,last name" (a JVM system property); with none set, the sign-in is cancelled.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends TextView {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Accedi con Facebook");
        setBackgroundColor(0xFF3B5998);
        setTextColor(0xFFFFFFFF);
        setPadding(16, 16, 16, 16);
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String account = System.getProperty("standin.facebook.account");
                if (account == null || account.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(account)));
                }
            }
        });
    }
}
