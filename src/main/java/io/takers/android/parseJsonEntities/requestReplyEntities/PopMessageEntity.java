/*
 * Describes a pop-up message with a title, text, type, tip, button label and data, placement
 * fields, and coin and point amounts kept as strings.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class PopMessageEntity extends JsonEntity {

    public String popMessageId;
    public String title;
    public String text;
    public String type;
    public String tip;
    public String button;
    public String buttonData;
    public String position;
    public String area;
    public String coins;
    public String points;


    @Override
    public PopMessageEntity setDefaultValues() {
        return this;
    }
}
