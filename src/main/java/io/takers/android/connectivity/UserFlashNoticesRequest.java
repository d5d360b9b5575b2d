/*
 * Fetches flash notices by GET with a user access token and parses them as FlashNoticesArray. It
 * extends the JSON base request directly and builds its URL from users followed by flashNotices.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.FlashNoticesArray;

public class UserFlashNoticesRequest extends BaseJsonServerRequest {

    public UserFlashNoticesRequest(ServerSuccessListener serverSuccessListener,
                           ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public UserFlashNoticesRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                           ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    /**
     * The incoming suffix is ignored: users is passed up and flashNotices is appended.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("users") + withSuffix("flashNotices");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return FlashNoticesArray.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }
}
