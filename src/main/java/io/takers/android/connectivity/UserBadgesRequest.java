/*
 * Lists a user's badges and parses them as BadgesArray. It appends the badges segment to the URL
 * that BaseUserRequest builds for an empty suffix. It keeps the GET method of UserEntityRequest,
 * adds status, limit and offset pairs, and implements PagingInterface.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.interfaces.PagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.BadgesArray;

public class UserBadgesRequest extends UserEntityRequest implements PagingInterface{

    /**
     * Status values offered for setStatus. That setter accepts any string and adds it unchanged.
     */
    public static final String PROGRESS = "progress";
    public static final String EARNED = "earned";
    public static final String ALL = "all";

    public UserBadgesRequest(ServerSuccessListener serverSuccessListener,
                           ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    /**
     * UserEntityRequest does not override getUrl, so super.getUrl("") reaches BaseUserRequest.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("") + withSuffix("badges");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return BadgesArray.class;
    }

    /**
     * The inherited setIncludeCounts returns UserEntityRequest, so call it last in a chain that
     * also uses this setter.
     */
    public UserBadgesRequest setStatus(String status) {
        addValuePair("status", status);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public UserBadgesRequest setLimit(int limit) {
        addValuePair("limit", limit);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public UserBadgesRequest setOffset(int offset) {
        addValuePair("offset", offset);
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }
}
