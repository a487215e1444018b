// Stand-in for the Facebook SDK's GraphRequest: the me-request answers the stand-in account's
// email, first_name and last_name, on the main thread as the real request does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * Ignores its parameters, unlike the Facebook SDK, which sends them with the request; here the
     * answer always holds email, first_name and last_name.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        String[] fields = token.account.split(",", -1);
        try {
            me.put("email", fields[0]);
            me.put("first_name", fields.length > 1 ? fields[1] : "");
            me.put("last_name", fields.length > 2 ? fields[2] : "");
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
