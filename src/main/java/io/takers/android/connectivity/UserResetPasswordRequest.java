/*
 * Sends a form-encoded POST to users/reset_password that carries the username and is authorised
 * with the client access token, not a user token. The reply is read as a
 * PasswordAuthenticationEntity.
 */
package io.takers.android.connectivity;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseUrlencodedServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.PasswordAuthenticationEntity;

public class UserResetPasswordRequest extends BaseUrlencodedServerRequest {
    public UserResetPasswordRequest(Context context, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
        // Sets the form content type as a header pair, as BaseAuthenticationRequest also does.
        addHeaderPair("Content-Type", "application/x-www-form-urlencoded");
    }

    public UserResetPasswordRequest setUsername(String username) {
        // Call this before execute so that the username is in the form body.
        addValuePair("username", username);
        return this;
    }

    @Override
    protected String getUrl(String api) {
        // A fixed path, with the api argument ignored.
        return super.getUrl("users/reset_password");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return PasswordAuthenticationEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected boolean requiresClientAccessToken() {
        return true;
    }
}
