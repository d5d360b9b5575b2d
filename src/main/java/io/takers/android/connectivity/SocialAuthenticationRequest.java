/*
 * Signs a user in through a social network account by sending form pairs to the social endpoint,
 * and parses the reply as SocialAuthenticationEntity. The constructor fixes the grant type and a
 * default scope string. Chainable setters then add the network name, network user id, network
 * token and optional profile fields under the server's key names.
 */
package io.takers.android.connectivity;

import android.content.Context;

import io.takers.android.connectivity.base.BaseAuthenticationRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AuthScopes;
import io.takers.android.parseJsonEntities.requestReplyEntities.SocialAuthenticationEntity;

public class SocialAuthenticationRequest extends BaseAuthenticationRequest {

    private SocialAuthenticationEntity socialAuthenticationEntity = new SocialAuthenticationEntity();

    public SocialAuthenticationRequest(Context context, ServerSuccessListener serverSuccessListener,
                                  ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);

        addValuePair("grant_type", "social");

        // The default scope from AuthScopes is added before any caller pairs. A later setScope
        // call adds the scope key again through addValuePair.
        setScope(AuthScopes.scopeString);
    }

    public SocialAuthenticationRequest setScope(String scopes){
        addValuePair("scope", scopes);
        return this;
    }

    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("social");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return SocialAuthenticationEntity.class;
    }

    /**
     * Sent under social_name; the next two setters use social_identifier and social_token.
     */
    public SocialAuthenticationRequest setNetworkName(String networkName) {
        addValuePair("social_name", networkName);
        return this;
    }

    public SocialAuthenticationRequest setNetworkUserId(String networkUserId) {
        addValuePair("social_identifier", networkUserId);
        return this;
    }

    public SocialAuthenticationRequest setNetworkAccessToken(String networkAccessToken) {
        addValuePair("social_token", networkAccessToken);
        return this;
    }

    public SocialAuthenticationRequest setUsername(String username) {
        addValuePair("username", username);
        return this;
    }

    public SocialAuthenticationRequest setEmail(String email) {
        addValuePair("email", email);
        return this;
    }

    /**
     * Sent under the short key mrkt_src.
     */
    public SocialAuthenticationRequest setMarketingSource(String marketingSource) {
        addValuePair("mrkt_src", marketingSource);
        return this;
    }


}
