/*
 * Exchanges the stored user refresh token for new tokens at the refresh endpoint and parses the
 * reply as AuthenticationEntity. The constructor adds all form pairs: the grant type, the client
 * id and secret from App, and the refresh token from AppPreferences. No client access token is
 * required.
 */
package io.takers.android.connectivity;

import io.takers.android.connectivity.base.BaseAuthenticationRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.AuthenticationEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ClientAuthenticationEntity;

public class RefreshUserAccessTokenRequest extends BaseAuthenticationRequest {

    private ClientAuthenticationEntity clientAuthenticationEntity = new ClientAuthenticationEntity();

    public RefreshUserAccessTokenRequest(ServerSuccessListener serverSuccessListener,
                                  ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);

        // The pairs are fixed at construction, so each token refresh needs a new instance.
        addValuePair("grant_type", "refresh_token");
        addValuePair("client_id", App.getInstance().getClientId());
        addValuePair("client_secret", App.getInstance().getClientSecret());
        // The refresh token is read once, here. A request built before the stored token changes
        // still sends the old value.
        addValuePair("refresh_token", AppPreferences.getUserRefreshToken());
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return AuthenticationEntity.class;
    }

    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("refresh");
    }

    @Override
    protected boolean requiresClientAccessToken() {
        return false;
    }
}
