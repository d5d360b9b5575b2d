/*
 * Holds the map contents for display: lines, users, territories, destroyed territories and team
 * items, with helpers that index them by id.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import android.util.SparseArray;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.util.HashMap;

public class MapElementsEntity extends JsonEntity {

    /**
     * Each array starts empty, so the index helpers iterate zero elements when nothing replaces
     * it.
     */
    public String[] lines = new String[0];
    public UserEntity[] users = new UserEntity[0];
    public TerritoryEntity[] territories = new TerritoryEntity[0];
    public TerritoryEntity[] destroyedTerritories = new TerritoryEntity[0];
    public TeamItemEntity[] teamItems = new TeamItemEntity[0];

    /**
     * Both territory getters index their array through TerritoryEntity.toSparseArray.
     */
    public SparseArray getTerritories() {
        return TerritoryEntity.toSparseArray(territories);
    }

    public SparseArray getDestroyedTerritories() {
        return TerritoryEntity.toSparseArray(destroyedTerritories);
    }

    public SparseArray getMyTeamItems() {
        return TeamItemEntity.toSparseArray(teamItems);
    }

    /**
     * Builds a fresh HashMap keyed by userId on each call. If two users share an id, the later one
     * replaces the earlier; for example, ids a, b, a give two entries.
     */
    public HashMap<String, UserEntity> getUsers() {
        HashMap<String, UserEntity> usersMap = new HashMap<>();
        for (UserEntity user : users) {
            usersMap.put(user.userId, user);
        }

        return usersMap;
    }

    @Override
    public MapElementsEntity setDefaultValues() {

        return this;
    }
}
