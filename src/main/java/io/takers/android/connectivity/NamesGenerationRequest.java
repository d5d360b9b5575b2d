/*
 * Builds a GET that needs the user's access token. Its URL comes from the fixed prefix "generator"
 * with "teams" and "name" appended, and the result class is StringsArray. The two-argument
 * constructor sends no params object, and the three-argument one passes the caller's through.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.StringsArray;

public class NamesGenerationRequest extends BaseJsonServerRequest {

    public NamesGenerationRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    public NamesGenerationRequest(BaseJsonServerRequest.JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams, successListener, errorListener);
    }

    @Override
    protected String getUrl(String urlPrefix) {
        // Ignores urlPrefix, so the same URL is built whatever prefix is passed.
        return super.getUrl("generator") + withSuffix("teams") + withSuffix("name");
    }


    @Override
    protected Class<?> getResultEntityClass() {
        return StringsArray.class;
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
