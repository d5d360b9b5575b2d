/*
 * Describes one move: its id, quantity, status, start and end points, an end-in value, an item
 * code, and health values kept as strings.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class MoveEntity extends JsonEntity {

    public String moveId;
    public int quantity;
    public String status;
    public CoordsEntity startPoint;
    public CoordsEntity endPoint;
    public EndInEntity endIn;
    public String itemCode;
    public String totalHealth;
    public String itemHealth;

    @Override
    public MoveEntity setDefaultValues() {
        return this;
    }


}
