/*
 * App status reply that lists an Android app entry per package. getMinVersion finds the entry for
 * a package name. As a side effect it copies that entry's popup setting into a transient field,
 * which Gson does not serialise.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.annotations.FieldMarker;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class AppStatusEntity extends JsonEntity {
    public String status;
    public String appVersionDate;
    public String tip;
    public String appVersion;
    public AndroidAppClass[] AndroidApp;

    @FieldMarker
    public transient int popupInviteStarredInAndroid;

    /**
     * Returns the first matching entry's minVersion, or null when no entry matches. The popup
     * field is updated only on a match.
     */
    public String getMinVersion(String packageName) {
        for (AndroidAppClass app : AndroidApp) {
            if (app.packageName.equals(packageName)) {
                popupInviteStarredInAndroid = app.popupInviteStarredInAndroid;
                return app.minVersion;
            }
        }
        return null;
    }

    @Override
    public JsonEntity setDefaultValues() {
        return this;
    }
}
