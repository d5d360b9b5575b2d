/*
 * Describes one map territory from a server reply, plus Google Maps objects and a view attached to
 * it once drawn. Gson fills the serialised fields and skips the transient ones, so those must be
 * set again after each reply. copyFrom updates an instance already on the map from a fresh reply
 * and keeps its drawn polygon and markers. needToRedrawFlag compares the old and new state to
 * decide whether the flag marker must change. toSparseArray indexes a reply by territoryId.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import android.content.Context;
import android.location.Location;
import android.util.SparseArray;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.gson.annotations.SerializedName;

import io.takers.android.R;
import io.takers.android.annotations.FieldMarker;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestObjects.PointObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.util.Date;

public class TerritoryEntity extends JsonEntity {
    public int             territoryId;
    public TeamShallowEntity team;
    public String          userId;
    @SerializedName("polygon")
    public String          encodedPolygon;
    @FieldMarker
    public transient Polygon polygon;
    public String[]        lines;
    public double            area;
    public PointObject pointOnSurface;
    public Date createdAt;
    public String health;
    public String maxHealth;
    public String shield;
    public String maxShield;
    public String createdSince;
    public String      destroying;
    public String powering;
    public int         isOwner;
    public boolean     wall;
    public boolean drone;
    public int incomesAvailable;
    public int azimuth;
    public float distance;

    @FieldMarker
    public transient Marker                    marker;
    @FieldMarker
    public transient Marker                    droneMarker;
    @FieldMarker
    public transient ImageView                 smokeImageView;

    @FieldMarker
    public transient int flagSize = 0;

    public TerritoryEntity() {
    }

    /**
     * Sets only pointOnSurface, so getLocation and getLatLng work, while team and lines stay null
     * until setDefaultValues runs.
     */
    public TerritoryEntity(LatLng latLng) {
        pointOnSurface = new PointObject(latLng);
    }

    @Override
    public TerritoryEntity setDefaultValues() {
        lines = new String[0];
        team = new TeamShallowEntity();
        createdAt = new Date();
        return this;
    }

    /**
     * Identity depends on territoryId alone: two instances with id 7 are equal whatever their
     * other fields hold.
     */
    public boolean equals(TerritoryEntity obj) {
        if (obj == null || !(obj instanceof TerritoryEntity)) {
            return false;
        }
        return obj.territoryId == territoryId;
    }

    public boolean needToRedrawFlag(TerritoryEntity newTerritory) {
        // True when the drone flag or incomesAvailable changes, when a team appears where there
        // was none, or when the current team's flag differs from the new one. Example: a team here
        // and a null team in the new data gives true, because hasSameFlag returns false for null.
        // Null teams on both sides give false.
        return       drone                !=   newTerritory.drone
                ||   incomesAvailable     !=   newTerritory.incomesAvailable
                || ((newTerritory.team    !=   null && team == null)
                ||  (team                 !=   null && !team.hasSameFlag(newTerritory.team)));
    }

    public void copyFrom(TerritoryEntity territoryEntity) {
        // Copies only server fields. lines, azimuth, distance and the transient map objects stay
        // as they were. team and pointOnSurface are shared references, not cloned.
        territoryId = territoryEntity.territoryId;
        team = territoryEntity.team;
        userId = territoryEntity.userId;
        encodedPolygon = territoryEntity.encodedPolygon;
        area = territoryEntity.area;
        pointOnSurface = territoryEntity.pointOnSurface;
        createdAt = territoryEntity.createdAt;
        createdSince = territoryEntity.createdSince;
        health = territoryEntity.health;
        maxHealth = territoryEntity.maxHealth;
        shield = territoryEntity.shield;
        maxShield = territoryEntity.maxShield;
        destroying = territoryEntity.destroying;
        powering = territoryEntity.powering;
        isOwner = territoryEntity.isOwner;
        wall = territoryEntity.wall;
        drone = territoryEntity.drone;
        incomesAvailable = territoryEntity.incomesAvailable;
    }

    /** Convert territories to a sparse array keyed by territoryId */
    public static SparseArray toSparseArray(TerritoryEntity[] territories) {

        // Uses a raw SparseArray keyed by territoryId; if two territories share an id, the later
        // one in the array wins.
        SparseArray territoriesMap = new SparseArray();
        for (TerritoryEntity territory : territories) {
            territoriesMap.put(territory.territoryId, territory);
        }
        return territoriesMap;
    }

    public String getTeamName(Context context) {
        // Falls back to the no_squad string resource when there is no team or its name is empty.
        if (team != null && !AppUtils.isEmpty(team.name))
            return team.name;
        return context.getString(R.string.no_squad);
    }

    public Location getLocation() {
        // pointOnSurface must already be set, either by the LatLng constructor or from JSON.
        return pointOnSurface.toLocation();
    }

    public LatLng getLatLng() {
        return pointOnSurface.toLatLng();
    }

}
