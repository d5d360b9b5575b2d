/*
 * A reply parsed by Gson: the JSON keys access_token and expires_in fill two fields that are only
 * read through getters.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

/**
 * OAuth token reply. expiresIn is the lifetime in seconds.
 */
public class AuthenticationEntity extends JsonEntity {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expires_in")
    private long expiresIn;

    @Override
    public AuthenticationEntity setDefaultValues() {
        // Only the token gets a default, empty rather than null; expiresIn is left as it is.
        accessToken = "";
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
