/*
 * Summary of a user as the server sends it, with most counters kept as strings. teamRole is
 * checked against the two role constants, and isMe compares userId with the id stored in
 * preferences. setDefaultValues fills in the picture and both timestamps. onResume and
 * postDeserialise return the same instance, with their types narrowed so chained calls keep the
 * subclass.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestObjects.PointObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.util.Date;

public class UserShallowEntity extends JsonEntity {
    /**
     * Values of teamRole. Any other value, including 0 when the field is absent, makes
     * isTeamLeader false.
     */
    public static final int TEAM_LEADER = 1;
    public static final int TEAM_MEMBER = 2;

    public String         username;
    public FileObject picture;
    public String         rank;
    public String         wins;
    public PointObject lastLocation;
    public String         points;
    public String         removeAds;
    public Date           createdAt;
    public Date           updatedAt;
    public String         teamId;
    public String userId;
    public boolean        pro;
    public String         energy;
    public String         coins;
    public String         gems;
    public int unreadNotifications;
    public int unreadMessages;
    public int unreadFlashNoticeCount;
    public int teamRole;
    public String         country;
    public int            distanceOfLastHours;
    public int            position;
    public int unreadGifts;
    public int            badgeCount;
    public boolean        online;
    public FileObject cover;
    public boolean        following;

    @Override
    public UserShallowEntity setDefaultValues() {
        picture = new FileObject();
        createdAt = new Date();
        updatedAt = new Date();
        return this;
    }

    @Override
    public UserShallowEntity onResume() {
        super.onResume();
        return this;
    }

    @Override
    public UserShallowEntity postDeserialise(String jsonString) {
        return this;
    }

    public String getUserId() {
        // The concatenation turns a null userId into the text "null" instead of returning null.
        return "" + userId;
    }


    public boolean isMe() {
        // userId must not be null here, unlike in getUserId.
        return userId.equals(AppPreferences.getUserId2());
    }

    public boolean isTeamLeader() {
        return teamRole == TEAM_LEADER;
    }
}
