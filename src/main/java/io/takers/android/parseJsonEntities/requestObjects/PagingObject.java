/*
 * Offset-based paging block holding the start offset, page limit and total count.
 */
package io.takers.android.parseJsonEntities.requestObjects;

import java.io.Serializable;

public class PagingObject implements Serializable {
    public int offset;
    public int limit;
    public int totalCount;
}
