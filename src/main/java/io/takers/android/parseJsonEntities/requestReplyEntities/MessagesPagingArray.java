/*
 * Adds a cursor paging object to a list of messages.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestObjects.CursorPagingObject;

public class MessagesPagingArray extends MessagesArray {

    public CursorPagingObject paging;

    @Override
    public MessagesPagingArray setDefaultValues() {
        // The parent runs first, so messages gets its default as well as paging.
        super.setDefaultValues();

        paging = new CursorPagingObject();

        return this;
    }
}
