/*
 * Holds a page of products from the JSON key "data", with paging fields inherited from
 * PageableEntity.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.PageableEntity;

import java.util.List;

public class ProductsArray extends PageableEntity {

    @SerializedName("data")
    public List<ProductEntity> products;

    @Override
    public JsonEntity setDefaultValues() {
        return null;
    }

}
