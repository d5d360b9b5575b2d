/*
 * Describes a team item with an id, item code and location, plus transient view state (flag size,
 * image view and map marker) that stays out of serialization. Helpers compare items by id, copy
 * their data fields and index arrays by id.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import android.util.SparseArray;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;

import io.takers.android.annotations.FieldMarker;
import io.takers.android.parseJsonEntities.requestObjects.PointObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class TeamItemEntity extends JsonEntity {

    public int teamItemId;
    public String itemCode;

    @FieldMarker
    public transient int flagSize = 0;
    @FieldMarker
    public transient ImageView imageView;
    @FieldMarker
    public transient Marker marker;

    public PointObject location;

    /**
     * This overloads Object.equals rather than overriding it, so only calls with a
     * TeamItemEntity-typed argument use the id comparison. A null argument gives false.
     */
    public boolean equals(TeamItemEntity entity) {
        return entity != null && entity.teamItemId == teamItemId;
    }

    /**
     * Copies only the serialized data and shares the same location object. flagSize, imageView and
     * marker on this instance stay as they were.
     */
    public void copyFrom(TeamItemEntity entity) {
        this.teamItemId = entity.teamItemId;
        this.itemCode = entity.itemCode;
        this.location = entity.location;
    }

    /**
     * Keys each item by teamItemId, and a repeated id keeps the later item: ids 3, 7, 3 give two
     * entries, with the last 3 stored. The result is a raw SparseArray, so callers must cast its
     * values.
     */
    public static SparseArray toSparseArray(TeamItemEntity[] teamItems) {
        SparseArray teamItemsSparseArray = new SparseArray();
        for (TeamItemEntity teamItem : teamItems) {
            teamItemsSparseArray.put(teamItem.teamItemId, teamItem);
        }

        return teamItemsSparseArray;
    }

    @Override
    public TeamItemEntity setDefaultValues() {

        return this;
    }
}
