/*
 * Describes one item, with catalog fields as strings, counts and validity as longs, and a nested
 * set of properties.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ItemEntity extends JsonEntity {

    public String itemId;
    public String itemCode;
    public String stock;
    public String categoryId;
    public String categoryCode;
    public String categoryName;
    public String icon;
    public String moneyAmount;
    public String moneyType;
    public String itemName;
    public String description;
    public long quantity;
    public long validUntil;
    public ItemPropertiesEntity properties;

    @Override
    public ItemEntity setDefaultValues() {
        // Only properties gets a default, so item.properties can be read without a null check. The
        // three property fields inside it stay null.
        this.properties = new ItemPropertiesEntity();

        return this;
    }
}
