package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.StringsArray;

/**
 * Asks the generator for team flag strings; needs a user access token.
 */
public class FlagsGenerationRequest extends BaseJsonServerRequest {
    public FlagsGenerationRequest(ServerSuccessListener successListener, ServerErrorListener errorListener){
        super(successListener,errorListener);
    }
    public FlagsGenerationRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener){
        super(jsonRequestParams,successListener,errorListener);
    }
    /**
     * Path: generator, then teams, then flag; the argument is ignored.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("generator")+withSuffix("teams")+withSuffix("flag");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return StringsArray.class;
    }

    /**
     * The count travels as a value pair and is not checked here, so zero or negative values pass
     * through unchanged.
     */
    public FlagsGenerationRequest setCount(int count){
        addValuePair("count", count);
        return this;
    }
    /**
     * Method code 0, the same code used by the other read requests here.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }
    @Override
    protected boolean requiresUserAccessToken(){
        return true;
    }
}
