/*
 * Extra detail attached to a server error: a location point, the measured speed, the speed limit
 * and an accuracy text. ServerRequestErrorDetails reads the first three of these.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestObjects.PointObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ErrorMessageEntity extends JsonEntity {
    public PointObject location;
    public float speedLimit;
    public float speed;
    public String accuracy;

    @Override
    public ErrorMessageEntity setDefaultValues() {
        return this;
    }
}
