/*
 * List of FbRequestEntity items read from the "data" key. setDefaultValues replaces it with an
 * empty array.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class FbRequestArray extends JsonEntity {
    @SerializedName("data")
    public FbRequestEntity[] entities;

    @Override
    public FbRequestArray setDefaultValues() {
        entities = new FbRequestEntity[0];
        return this;
    }
}
