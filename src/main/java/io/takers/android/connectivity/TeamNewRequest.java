/*
 * Creates a team with POST and parses the reply as TeamIdEntity. The body carries name, color,
 * openness, minimum XP, locale, timezone, country and flag. The constructor gives the base class a
 * fresh nested RequestParams, the chainable setters write into it, and getUrl is inherited from
 * BaseTeamRequest. TeamUpdateRequest reuses this body and these setters.
 */
package io.takers.android.connectivity;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.base.BaseTeamRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamIdEntity;

public class TeamNewRequest extends BaseTeamRequest {

    /**
     * Java runs this initializer after super() returns, so it refers to the RequestParams passed
     * up in the constructor. TeamUpdateRequest goes through that same constructor and shares this
     * setup.
     */
    protected RequestParams requestParams = (RequestParams)jsonRequestParams;

    public TeamNewRequest(Context context, ServerSuccessListener serverSuccessListener,
                          ServerErrorListener serverErrorListener) {
        super(new RequestParams(), serverSuccessListener, serverErrorListener);
    }

    public TeamNewRequest setName(String name) {
        requestParams.name = name;
        return this;
    }

    public  TeamNewRequest setColor(String color) {
        requestParams.color = color;
        return this;
    }

    /**
     * opened and openedMinXp are primitives, so when these setters are skipped the fields hold
     * false and 0 rather than null.
     */
    public TeamNewRequest setOpened(boolean opened) {
        requestParams.opened = opened;
        return this;
    }

    public TeamNewRequest setOpenedMinXp(int openedMinXp) {
        requestParams.openedMinXp = openedMinXp;
        return this;
    }

    public TeamNewRequest setLocale(String locale) {
        requestParams.locale = locale;
        return this;
    }

    public TeamNewRequest setTimezone(String timezone) {
        requestParams.timezone = timezone;
        return this;
    }

    public TeamNewRequest setCountry(String country) {
        requestParams.country = country;
        return this;
    }

    public TeamNewRequest setFlag(String flag) {
        requestParams.flag = flag;
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return TeamIdEntity.class;
    }

    /**
     * The fields are private, but the outer class's setters can still write them, because Java
     * lets an enclosing class reach a nested class's private members.
     */
    public static class  RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        private String name;
        private String color;
        private boolean opened;
        private int openedMinXp;
        private String locale;
        private String timezone;
        private String country;
        private String flag;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
