/*
 * Holds a list of invites read from the JSON key "data".
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class InvitesArray extends JsonEntity {

    @SerializedName("data")
    public InviteEntity[] invites;

    @Override
    public InvitesArray setDefaultValues() {
        // An empty array by default, so loops over invites run zero times instead of failing.
        invites = new InviteEntity[]{};

        return this;
    }
}
