/*
 * One Android app entry from an app status reply, with a package name, minimum version and invite
 * popup setting. setDefaultValues changes nothing.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class AndroidAppClass extends JsonEntity {
    public String packageName;
    public String minVersion;
    public int popupInviteStarredInAndroid;

    @Override
    public JsonEntity setDefaultValues() {
        return this;
    }
}
