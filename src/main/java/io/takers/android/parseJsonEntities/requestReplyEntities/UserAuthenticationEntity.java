/*
 * Extends the authentication reply with a refresh token and a user id, read from the JSON keys
 * "refresh_token" and "user_id" and exposed through read-only getters.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

public class UserAuthenticationEntity extends AuthenticationEntity {
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("user_id")
    private String userId;

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserId() {
        return userId;
    }
}
