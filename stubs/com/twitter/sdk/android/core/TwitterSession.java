// Stand-in for the Twitter Kit's TwitterSession: the user id and token of an authorization.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final String userId;
    private final TwitterAuthToken authToken;

    public TwitterSession(String userId, TwitterAuthToken authToken) {
        this.userId = userId;
        this.authToken = authToken;
    }

    public String getUserId() {
        return userId;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
