package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, "me" requests only. It answers for the stand-in
 * account set by the system properties facebook.user.id, facebook.user.name and
 * facebook.user.email, when the token is that account's; the reply has the requested fields (id,
 * name, email, first_name, last_name; default id,name), and email only with the email
 * permission and a non-empty address. The callback runs on the main looper.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callback.onCompleted(me(), new GraphResponse(null));
            } catch (FacebookException | JSONException e) {
                Log.w("GraphRequest", "me: " + e.getMessage());
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError()));
            }
        });
    }

    private JSONObject me() throws JSONException {
        String id = System.getProperty("facebook.user.id", "100001");
        String name = System.getProperty("facebook.user.name", "Robin Walker");
        String email = System.getProperty("facebook.user.email", "robin@example.com");
        if (accessToken == null || !accessToken.getToken().equals("fb-token-" + id)) {
            throw new FacebookException("Invalid OAuth access token");
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            switch (field.trim()) {
                case "id": me.put("id", id); break;
                case "name": me.put("name", name); break;
                case "first_name": me.put("first_name", name.split(" ", 2)[0]); break;
                case "last_name": me.put("last_name", name.contains(" ") ? name.split(" ", 2)[1] : ""); break;
                case "email":
                    if (accessToken.getPermissions().contains("email") && !email.isEmpty()) {
                        me.put("email", email);
                    }
                    break;
            }
        }
        return me;
    }
}
