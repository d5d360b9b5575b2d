/*
 * Carries a Google user profile whose field names follow the OpenID Connect userinfo claims. The
 * getters expose a few of them under app-facing names, with the subject claim serving as the id.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class GoogleUserEntity extends JsonEntity {

    /**
     * Subject claim; getId returns it as the user's identifier.
     */
    String sub;
    String name;
    @SerializedName("given_name")
    String givenName;
    @SerializedName("family_name")
    String familyName;
    String picture;
    String email;
    @SerializedName("email_verified")
    boolean emailVerified;
    String locale;

    public String getEmail() {
        return email;
    }

    public String getId() {
        return sub;
    }

    public String getDisplayName() {
        return name;
    }

    public String getImageUrl() {
        return picture;
    }

    public String getLanguage() {
        return locale;
    }

    @Override
    public JsonEntity setDefaultValues() {
        return this;
    }
}
