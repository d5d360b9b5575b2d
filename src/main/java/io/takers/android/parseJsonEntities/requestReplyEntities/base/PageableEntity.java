/*
 * Adds paging details to list replies. Its setDefaultValues returns null, so TeamsArray and
 * TerritoriesArray override it to return their own empty arrays.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities.base;

import io.takers.android.parseJsonEntities.requestObjects.PagingObject;

public abstract class PageableEntity extends JsonEntity {
    public PagingObject paging;

    @Override
    public JsonEntity setDefaultValues() {
        return null;
    }
}
