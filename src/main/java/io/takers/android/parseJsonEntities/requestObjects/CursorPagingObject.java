/*
 * Cursor-style paging block with before, after, next and previous markers and a page limit.
 * setDefaultValues leaves every field untouched.
 */
package io.takers.android.parseJsonEntities.requestObjects;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class CursorPagingObject extends JsonEntity {
    public String before;
    public String after;
    public String next;
    public String previous;
    public int limit;

    @Override
    public JsonEntity setDefaultValues() {
        return this;
    }
}
