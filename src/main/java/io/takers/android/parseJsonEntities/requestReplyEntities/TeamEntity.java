/*
 * Describes a full team record: TeamShallowEntity plus description, locale, timezone and chat id.
 * It is also Java-serializable.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import java.io.Serializable;

public class TeamEntity extends TeamShallowEntity implements Serializable {

    public String description;
    public String locale;
    public String timezone;
    public String chatId;

    @Override
    public TeamEntity setDefaultValues() {
        // Keeps the parent's defaults; none of the fields added here gets a default.
        super.setDefaultValues();

        return this;
    }
}
