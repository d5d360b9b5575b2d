/*
 * Full user profile that extends the shallow user with email, team details, items, notification
 * settings and a transient map marker. copyFrom refreshes an existing instance in place. The team
 * checks compare teamId with the stored current user's team or with a given team.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.android.gms.maps.model.Marker;

import io.takers.android.annotations.FieldMarker;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;

import java.util.List;

public class UserEntity extends UserShallowEntity {
    public String        email;
    public boolean       onlineStatus;
    public String        joinTeam;
    public TeamShallowEntity team;
    public List<ItemEntity> items;
    public boolean       pushNotification;
    public String        fbUserId;

    @FieldMarker
    public transient Marker marker;

    public boolean equals(UserEntity user) {
        // Equality rests on userId alone, and the argument's userId must not be null.
        return user != null && user.userId.equals(userId);
    }

    @Override
    public UserEntity setDefaultValues() {
        super.setDefaultValues();
        // The default team is a TeamEntity stored in the TeamShallowEntity field, so
        // hasTeamDetails is true after defaults.
        team = new TeamEntity();
        return this;
    }

    public void copyFrom(UserEntity user) {
        // Copies profile fields only; email, team, teamId, joinTeam, country, the unread counters
        // and the marker keep their current values.
        userId = user.userId;
        username = user.username;
        picture = user.picture;
        cover = user.cover;
        rank = user.rank;
        points = user.points;
        coins = user.coins;
        gems = user.gems;
        energy = user.energy;
        badgeCount = user.badgeCount;
        pro = user.pro;
        createdAt = user.createdAt;
        updatedAt = user.updatedAt;
        online = user.online;
        following = user.following;
        position = user.position;
        lastLocation = user.lastLocation;
        items = user.items;
        fbUserId = user.fbUserId;
        pushNotification = user.pushNotification;
        onlineStatus = user.onlineStatus;
        distanceOfLastHours = user.distanceOfLastHours;
    }

    public boolean belongsToMyTeam() {
        // && binds tighter than ||, so this reads isMe() or (teamId is non-empty and matches the
        // stored user's teamId). The current user therefore always counts, even with no team.
        return  isMe() || !AppUtils.isEmpty(teamId) && teamId.equals(AppPreferences.getUser().teamId);
    }

    public boolean belongsToTeam(TeamShallowEntity team) {
        // A user with an empty teamId never belongs; team must not be null.
        return !AppUtils.isEmpty(teamId) && teamId.equals(team.teamId);
    }

    public boolean hasTeamDetails() {
        return team != null;
    }


    public String getCountry() {
        // Never returns null, so callers can compare or concatenate the result directly.
        return country != null ? country : "";
    }
}
