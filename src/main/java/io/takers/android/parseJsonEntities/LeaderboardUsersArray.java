/*
 * Holds one page of leaderboard users read from the "data" key, with paging numbers beside it.
 * After parsing, postDeserialise passes the same sub-object string to every user in array order.
 * hasId scans the users for one whose id equals the given one.
 */
package io.takers.android.parseJsonEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestObjects.PagingObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserShallowEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class LeaderboardUsersArray extends JsonEntity {
    @SerializedName("data")
    public UserShallowEntity[] users = new UserShallowEntity[0];
    public PagingObject paging = new PagingObject();

    @Override
    public LeaderboardUsersArray setDefaultValues() {
        paging = new PagingObject();
        return this;
    }

    @Override
    public JsonEntity postDeserialise(String subObjectString) {
        for (UserShallowEntity userEntity : users) {
            userEntity.postDeserialise(subObjectString);
        }
        return this;
    }

    /**
     * Linear scan that stops at the first user with an equal id, or returns false after the last.
     */
    public boolean hasId(String userId){
        for (UserShallowEntity userEntity : users) {
            if (userEntity.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }
}
