/*
 * Describes a purchasable product with its price data and store SKUs. Helpers map its two money
 * types to string and drawable resource ids.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.R;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ProductEntity extends JsonEntity {

    public String productId;
    public String productType;
    public String productMoneyType;
    public String priceMoneyType;
    public int quantity;
    public String code;
    public String appleSku;
    public String googleSku;
    public String name;
    public String description;
    public String image;
    public String currencyCode;
    public float price;

    /**
     * Maps productMoneyType to a label: "coin" gives R.string.coins and "gem" gives R.string.gems.
     * "energy" or any other value, such as "diamond", falls to R.string.energy. A null value
     * throws NullPointerException, as any switch on a null String does.
     */
    public int getProductNameId() {
        switch (productMoneyType) {
            case "coin":
                return R.string.coins;
            case "gem":
                return R.string.gems;
            case "energy":
            default:
                return R.string.energy;
        }
    }

    /**
     * Applies the same mapping to priceMoneyType, giving drawables, with energy as the fallback
     * and the same null rule.
     */
    public int getMoneyIconId() {
        switch (priceMoneyType) {
            case "coin":
                return R.drawable.coins;
            case "gem":
                return R.drawable.gems;
            case "energy":
            default:
                return R.drawable.energy;
        }
    }

    @Override
    public ProductEntity setDefaultValues() {
        return this;
    }
}
