/*
 * Search description with an id, a text and an update time kept as text. toString gives the text,
 * or "" when the text is null.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class DescriptionEntity extends JsonEntity {

    public int searchDescriptionId;
    public String text = "";
    public String updatedAt;

    @Override
    public String toString(){
        return text==null?"":text;
    }

    @Override
    public DescriptionEntity setDefaultValues() {
        return this;
    }
}
