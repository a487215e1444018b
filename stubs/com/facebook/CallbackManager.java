// Stand-in for the Facebook SDK's CallbackManager (a sign-in service that is not rebuilt here).
// The stand-in LoginButton signs in without leaving the app, so no activity result is its.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
