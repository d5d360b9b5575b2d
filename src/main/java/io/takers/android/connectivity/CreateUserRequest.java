package io.takers.android.connectivity;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.CreateUserEntity;

/**
 * Creates a user account. The body is the RequestParams object, and the request needs a client
 * token rather than a user token.
 */
public class CreateUserRequest  extends BaseJsonServerRequest {
    public CreateUserRequest(Context context, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(new RequestParams(),successListener, errorListener);
    }
    /**
     * Field initializers run only after super() returns, so this cast sees the RequestParams
     * instance passed to the super constructor.
     */
    private RequestParams requestParams = (RequestParams) jsonRequestParams;

    /**
     * Each setter writes into the shared params object and returns this, so values can be chained
     * in any order before sending.
     */
    public CreateUserRequest setUsername(String username) {
        requestParams.username = username;
        return this;
    }

    public CreateUserRequest setFirstname(String firstname) {
        requestParams.firstname = firstname;
        return this;
    }

    public CreateUserRequest setLastname(String lastname) {
        requestParams.lastname = lastname;
        return this;
    }

    public CreateUserRequest setEmail(String email) {
        requestParams.email = email;
        return this;
    }

    public CreateUserRequest setPassword(String password) {
        requestParams.password = password;
        return this;
    }

    public CreateUserRequest setPhone(String phone) {
        requestParams.phone = phone;
        return this;
    }

    public CreateUserRequest setLocale(String locale) {
        requestParams.locale = locale;
        return this;
    }

    public CreateUserRequest setBirthday(String birthday) {
        requestParams.birthday = birthday;
        return this;
    }

    public CreateUserRequest setGender(String gender) {
        requestParams.gender = gender;
        return this;
    }

    public CreateUserRequest setTimezone(String timezone) {
        requestParams.timezone = timezone;
        return this;
    }

    /**
     * The marketing source is stored under the field name mrktSrc.
     */
    public CreateUserRequest setMarketingSource(String mrktSrc) {
        requestParams.mrktSrc = mrktSrc;
        return this;
    }

    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("users");
    }
    @Override
    protected Class<?> getResultEntityClass() {
        return CreateUserEntity.class;
    }
    /**
     * Method code 1, the same code used by the other creating and registering requests.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
    /**
     * Uses the token from ClientAuthenticationRequest, whose scope includes user_create.
     */
    @Override
    protected boolean requiresClientAccessToken(){
        return true;
    }
    /**
     * Fields have no getters here; only the values set through the setters above reach them.
     */
    public static class RequestParams extends JsonRequestParams {
        private String username;
        private String firstname;
        private String lastname;
        private String email;
        private String password;
        private String phone;
        private String locale;
        private String birthday;
        private String gender;
        private String timezone;
        private String mrktSrc;
    }
}
