/*
 * Base for requests that need the user's access token and target the requests of the Facebook user
 * set through setFbUserId.
 */
package io.takers.android.connectivity.base;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public abstract class FbBaseDataRequest extends  BaseJsonServerRequest {

    public static final String TYPE_ALL = "all";
    public static final String TYPE_SENT_COINS_GIFT = "sent_coins_gift";
    public static final String TYPE_ASK_COINS_GIFT = "ask_coins_gift";


    protected String fbUserId;

    public FbBaseDataRequest(JsonRequestParams jsonEntity, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonEntity, successListener, errorListener);
    }

    public FbBaseDataRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    public FbBaseDataRequest setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
        return this;
    }

    @Override
    protected String getUrl(String suffix) {
        // The suffix argument is ignored and the path is built from fbUserId. For example, "123"
        // gives the server URL plus "fb/123/requests".
        return super.getUrl("fb") + withSuffix(fbUserId) + withSuffix("requests");
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }


}
