/*
 * Holds one page of leaderboard teams read from the "data" key, with paging numbers beside it.
 * After parsing, postDeserialise passes the same sub-object string to every team in array order.
 * hasId scans the teams for one whose id equals the given one.
 */
package io.takers.android.parseJsonEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestObjects.PagingObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamShallowEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class LeaderboardTeamsArray extends JsonEntity {
    @SerializedName("data")
    public TeamShallowEntity[] teams = new TeamShallowEntity[0];
    public PagingObject paging = new PagingObject();

    @Override
    public LeaderboardTeamsArray setDefaultValues() {
        paging = new PagingObject();
        return this;
    }

    @Override
    public JsonEntity postDeserialise(String subObjectString) {
        for (TeamShallowEntity teamEntity : teams) {
            teamEntity.postDeserialise(subObjectString);
        }
        return this;
    }

    /**
     * Linear scan that stops at the first team with an equal id, or returns false after the last.
     */
    public boolean hasId(String teamId){
        for (TeamShallowEntity teamEntity : teams) {
            if (teamEntity.teamId.equals(teamId)) {
                return true;
            }
        }
        return false;
    }
}
