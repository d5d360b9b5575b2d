/*
 * PUT request that changes the user's password. The old and new passwords are written into a
 * RequestParams body through chainable setters. The URL is the parent's URL with a password
 * suffix.
 */
package io.takers.android.connectivity.not_used;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.UserEntityRequest;
import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public class ChangePasswordRequest extends  UserEntityRequest {

    /**
     * These fields hold the values the setters write; the new password goes into the field named
     * password.
     */
    public static class RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        private String oldPassword;
        private String password;
    }

    private RequestParams requestParams;

    public ChangePasswordRequest(Context context, ServerSuccessListener serverSuccessListener,
                                 ServerErrorListener errorListener) {
        // The params object is handed to the parent and then read back from jsonRequestParams as
        // RequestParams, so the setters write into the same object the parent holds. The context
        // argument is not used.
        super(new RequestParams(),serverSuccessListener,errorListener);
        this.requestParams = (RequestParams)jsonRequestParams;
    }

    public ChangePasswordRequest(ServerSuccessListener serverSuccessListener,
                                 ServerErrorListener errorListener) {
        this(null, serverSuccessListener, errorListener);
    }

    @Override
    protected String getUrl(String requestUrl) {
        // The incoming requestUrl is ignored; the parent's URL for an empty request URL gets the
        // password suffix.
        return super.getUrl("") + withSuffix("password");
    }



    public ChangePasswordRequest setOldPassword(String oldPassword) {
        requestParams.oldPassword = oldPassword;
        return this;
    }

    public ChangePasswordRequest setNewPassword(String newPassword) {
        requestParams.password = newPassword;
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        // No result entity class is given for the reply.
        return null;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }
}
