/*
 * Describes a message about a move, with numeric values carried as strings. The accessors turn
 * those strings into ints and read the nested move's status with null guards.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.annotations.FieldMarker;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class MoveMessageEntity extends JsonEntity {

    public String moveId;
    public String userId;
    public String from;
    public String coins;
    public String health;
    public String shield;
    public String message;
    public MoveEntity move;

    /**
     * This field is transient, so it is left out of serialization and starts false on every new
     * instance.
     */
    @FieldMarker
    public transient boolean used = false;

    @Override
    public MoveMessageEntity setDefaultValues() {
        move = new MoveEntity();

        return this;
    }

    public String getStatus() {
        // Returns "" when move or its status is null, so hasStatus never throws and
        // hasStatus(null) is false.
        return move != null && move.status != null ? move.status : "";
    }

    public boolean hasStatus(String status) {
        return getStatus().equals(status);
    }

    public int getCoins(){
        // Gives 0 when AppUtils.isEmpty accepts the string; otherwise it uses Integer.parseInt, so
        // "25" gives 25 while "2.5" throws NumberFormatException. getHealth and getShield follow
        // the same rule.
        return AppUtils.isEmpty(coins) ? 0 : Integer.parseInt(coins);
    }

    public int getHealth(){
        return AppUtils.isEmpty(health) ? 0 : Integer.parseInt(health);
    }

    public int getShield(){
        return AppUtils.isEmpty(shield) ? 0 : Integer.parseInt(shield);
    }

    @Override
    public String toString() {
        // Reads move.status without the null guard that getStatus has, so move must be set.
        return move.status;
    }
}
