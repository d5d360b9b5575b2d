/*
 * Holds team members as shallow user entries from the JSON key "data".
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class TeamMembersEntity extends JsonEntity {

    @SerializedName("data")
    public UserShallowEntity[] members;

    @Override
    public TeamMembersEntity setDefaultValues() {
        // An empty array by default, so loops over members need no null check.
        members = new UserShallowEntity[]{};

        return this;
    }
}
