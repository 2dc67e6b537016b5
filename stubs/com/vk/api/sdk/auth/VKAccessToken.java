// Stand-in for the VK SDK's VKAccessToken: the user id and token a login gave.
package com.vk.api.sdk.auth;

public class VKAccessToken {

    private final String userId;
    private final String accessToken;

    public VKAccessToken(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
