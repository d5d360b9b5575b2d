/*
 * Fetches a user's profile by GET and parses it as UserEntity, with URL and token handling from
 * BaseUserRequest. setIncludeCounts adds a boolean includeCounts pair. UserBadgesRequest extends
 * this class and swaps the result type and path.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseUserRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;

public class UserEntityRequest extends BaseUserRequest {

    public UserEntityRequest(ServerSuccessListener serverSuccessListener,
                                ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public UserEntityRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                                ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return UserEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    /**
     * Adds the boolean itself rather than a string. It returns UserEntityRequest, so subclass
     * chains lose their own setter types after it.
     */
    public UserEntityRequest setIncludeCounts(boolean includeCounts) {
        addValuePair("includeCounts", includeCounts);
        return this;
    }
}
