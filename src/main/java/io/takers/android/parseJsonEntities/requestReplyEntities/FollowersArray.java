/*
 * Holds a team's or user's followers as shallow user entries read from the JSON key "array", kept
 * in an ArrayList as parsed.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.util.ArrayList;

public class FollowersArray extends JsonEntity {

    @SerializedName("array")
    public ArrayList<UserShallowEntity> followers;

    @Override
    public JsonEntity setDefaultValues() {
        return null;
    }
}
