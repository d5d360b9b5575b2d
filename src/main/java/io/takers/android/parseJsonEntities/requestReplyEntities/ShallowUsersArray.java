/*
 * Holds shallow user entries read from the JSON key "data".
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ShallowUsersArray extends JsonEntity {

    @SerializedName("data")
    public UserShallowEntity[] users;

    @Override
    public ShallowUsersArray setDefaultValues() {
        // An empty array by default, so iteration needs no null check.
        users = new UserShallowEntity[]{};

        return this;
    }
}
