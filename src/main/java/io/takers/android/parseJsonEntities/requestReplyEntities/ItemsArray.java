/*
 * Holds a page of items from the JSON key "data", with lookup by item code and an emptiness check
 * that tolerates a missing list.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.PageableEntity;

import java.util.ArrayList;
import java.util.List;

public class ItemsArray extends PageableEntity {

    @SerializedName("data")
    public List<ItemEntity> items;

    @Override
    public JsonEntity setDefaultValues() {
        items = new ArrayList<>();

        return this;
    }

    /**
     * Scans the list and returns the first item whose itemCode matches, or null when none does.
     * Every listed item needs a non-null itemCode, because equals is called on it.
     */
    public ItemEntity getItemByCode(String itemCode) {
        for (ItemEntity item : items) {
            if (item.itemCode.equals(itemCode)) {
                return item;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        // Returns true both for a null list and for an empty one.
        return items == null || items.isEmpty();
    }

}
