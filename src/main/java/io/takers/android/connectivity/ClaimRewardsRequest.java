package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.ClaimRewardsResponseEntity;

/**
 * Claims the rewards of one user badge; needs a user access token.
 */
public class ClaimRewardsRequest extends BaseJsonServerRequest {
    /**
     * Defaults to 0 when setUserBadgeId is never called, and that 0 then goes into the URL.
     */
    private int userBadgeId;

    public ClaimRewardsRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }
    public ClaimRewardsRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams,successListener, errorListener);
    }
    /**
     * Path segments in order: users, badges, the badge id, claimRewards.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("users")+withSuffix("badges")+withSuffix(userBadgeId)+withSuffix("claimRewards");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return ClaimRewardsResponseEntity.class;
    }
    public ClaimRewardsRequest setUserBadgeId(int userBadgeId){
        this.userBadgeId=userBadgeId;
        return this;
    }
    /**
     * Method code 2, the same code used by FbAcceptGiftRequest.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }
    @Override
    protected boolean requiresUserAccessToken(){
        return true;
    }
}
