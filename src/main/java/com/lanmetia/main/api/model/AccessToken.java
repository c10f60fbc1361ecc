/*
 * Builds an access token from a token response JSON object through fromJson, which always returns
 * an instance. When "access_token" is missing the token is an empty string and the
 * "error_description" text is kept instead; a missing "expires_in" gives 0.
 */
package com.lanmetia.main.api.model;

import org.json.JSONObject;

/**
 * Model for an access token response.
 */
public class AccessToken {

    private String errorDescription;
    private String accessToken;
    private int expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public static AccessToken fromJson(JSONObject object) {

        AccessToken answer = new AccessToken();

        answer.setAccessToken(object.optString("access_token"));
        answer.setExpiresIn(object.optInt("expires_in"));

        // optString yields an empty string for a missing key, so this branch marks a response
        // without a token.
        if(answer.accessToken.equals("")) {
            answer.setErrorDescription(object.optString("error_description"));
        }

        return answer;
    }
}
