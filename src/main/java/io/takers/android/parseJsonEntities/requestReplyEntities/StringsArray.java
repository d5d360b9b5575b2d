/*
 * Holds plain strings from the JSON key "data" and defaults to an empty array.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class StringsArray extends JsonEntity {

    @SerializedName("data")
    public String[] strings;

    @Override
    public StringsArray setDefaultValues() {
        strings = new String[]{};

        return this;
    }
}
