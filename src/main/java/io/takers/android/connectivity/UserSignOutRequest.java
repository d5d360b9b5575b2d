/*
 * Sends an authenticated POST to users/logout with an empty JSON body, and reads the reply as a
 * SignOutUserEntity.
 */
package io.takers.android.connectivity;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.SignOutUserEntity;

public class UserSignOutRequest extends BaseJsonServerRequest {
    public UserSignOutRequest(Context context, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        // The base turns the null params into an empty JsonRequestParams, so the body sent is {}.
        super(null, successListener, errorListener);
    }

    @Override
    protected String getUrl(String api) {
        // A fixed path, with the api argument ignored.
        return super.getUrl("users/logout");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return SignOutUserEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }
}
