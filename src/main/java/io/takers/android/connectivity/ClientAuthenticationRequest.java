package io.takers.android.connectivity;

import io.takers.android.connectivity.base.BaseAuthenticationRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.parseJsonEntities.requestReplyEntities.ClientAuthenticationEntity;

/**
 * Requests a client token through the client_credentials grant.
 */
public class ClientAuthenticationRequest extends BaseAuthenticationRequest {
	private ClientAuthenticationEntity clientAuthenticationEntity;
	
	public ClientAuthenticationRequest(ServerSuccessListener successListener, ServerErrorListener errorListener){
		super(successListener,errorListener);
		
		// App must already be initialized, since the client id and secret are read from it here.
		clientAuthenticationEntity=new ClientAuthenticationEntity();
		addValuePair("grant_type", "client_credentials");
		addValuePair("client_id", App.getInstance().getClientId());
        addValuePair("client_secret", App.getInstance().getClientSecret());
        // Scope covers user creation and password reset, which is why CreateUserRequest can ask
        // for the client token.
        addValuePair("scope", "user_create user_reset_password");
	}

	@Override
	protected Class<?> getResultEntityClass() {
		return ClientAuthenticationEntity.class;
	}
	/**
	 * This request is the one that obtains the client token, so it cannot require one itself.
	 */
	@Override
	protected boolean requiresClientAccessToken() {
		return false;
	}
	
	@Override
	protected String getUrl(String suffix) {
		return super.getUrl("client");
	}
	
}
