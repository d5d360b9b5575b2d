/*
 * Holds the reply to a location update: the user, lines, enemy items, coins, distance, speed, and
 * the current and new territories.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import android.util.SparseArray;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class LocationResponseEntity extends JsonEntity {

    public UserEntity user;
    /**
     * Empty arrays and a blank territory as initial values mean getEnemyTeamsItems and loops never
     * meet null unless null is assigned later.
     */
    public String[] lines = new String[0];
    public TeamItemEntity[] enemyItems = new TeamItemEntity[0];
    public int coins;
    public int oversized;
    public float distance;
    public float speed;
    public TerritoryEntity currentTerritory = new TerritoryEntity();
    public TerritoryEntity[] newTerritories = new TerritoryEntity[0];

    /**
     * Indexes enemyItems by teamItemId through TeamItemEntity.toSparseArray.
     */
    public SparseArray getEnemyTeamsItems() {
        return TeamItemEntity.toSparseArray(enemyItems);
    }

    @Override
    public LocationResponseEntity setDefaultValues() {

        return this;
    }
}
