// Stand-in for the Facebook SDK's GraphResponse: the me-request's answer.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "{Response: " + object + "}";
    }
}
