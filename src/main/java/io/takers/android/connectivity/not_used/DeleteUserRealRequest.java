/*
 * DELETE request with no body parameters whose reply is parsed into DeleteUserRealEntity; getUrl
 * is not overridden, so the parent's URL is used.
 */
package io.takers.android.connectivity.not_used;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.DeleteUserRealEntity;

public class DeleteUserRealRequest extends BaseJsonServerRequest{

    public DeleteUserRealRequest(Context context,
                                 ServerSuccessListener serverSuccessListener,
                             ServerErrorListener errorListener) {
        // Null params mean there are no request body fields; the context argument is not used.
        super(null, serverSuccessListener,errorListener);
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return DeleteUserRealEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.DELETE;
    }
}
