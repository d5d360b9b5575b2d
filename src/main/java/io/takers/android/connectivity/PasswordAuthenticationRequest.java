/*
 * Builds a password-grant authentication request on BaseAuthenticationRequest. The constructor
 * fixes grant_type to "password" and a default scope from AuthScopes.scopeString, and the setters
 * add username, password and optionally another scope as value pairs. The URL passes "password" to
 * the base class, and the result class is PasswordAuthenticationEntity.
 */
package io.takers.android.connectivity;

import android.content.Context;

import io.takers.android.connectivity.base.BaseAuthenticationRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AuthScopes;
import io.takers.android.parseJsonEntities.requestReplyEntities.PasswordAuthenticationEntity;

public class PasswordAuthenticationRequest extends BaseAuthenticationRequest {

    public PasswordAuthenticationRequest(Context context, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
        addValuePair("grant_type", "password");
        addValuePair("scope", AuthScopes.scopeString);
    }

    public PasswordAuthenticationRequest setUsername(String username) {
        addValuePair("username", username);
        return this;
    }

    public PasswordAuthenticationRequest setPassword(String password) {
        addValuePair("password", password);
        return this;
    }

    /**
     * Uses the same "scope" key the constructor already set, so how the two values combine is
     * decided by addValuePair.
     */
    public PasswordAuthenticationRequest setScope(String scope) {
        addValuePair("scope", scope);
        return this;
    }

    @Override
    protected String getUrl(String urlPrefix) {
        // Ignores urlPrefix and always passes "password" to BaseAuthenticationRequest.
        return super.getUrl("password");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return PasswordAuthenticationEntity.class;
    }
}
