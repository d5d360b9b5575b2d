// Stand-in for Google Play's in-app billing service: it keeps the purchases owned on this device
// (in memory) and answers UNPAID: a purchase ends with the user not charged and nothing is owned.
// Only test code may switch it to paid (by reflection on paid); then a purchase is owned under a
// purchase token until consumed. The purchase screen is PurchaseActivity.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService
{
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String EXTRA_SKU = "sku";
    /** Sent when the purchases owned on this device change. */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private static boolean paid = false;
    /** Purchase data (JSON) by purchase token, in purchase order. */
    private static final Map<String, String> owned = new LinkedHashMap<>();
    private static int orderCount = 0;

    private final Context context;

    public InAppBillingService(Context context)
    {
        this.context = context;
    }

    /** The purchase screen for one product; its result carries RESPONSE_CODE (+ PURCHASE_DATA when paid). */
    public Intent getBuyIntent(String sku)
    {
        return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_SKU, sku);
    }

    /** Purchase data (JSON) of what this app owns and has not consumed. */
    public List<String> getPurchases()
    {
        List<String> result = new ArrayList<>();
        synchronized (owned) {
            for (String data : owned.values()) {
                try {
                    if (new JSONObject(data).getString("packageName").equals(context.getPackageName())) {
                        result.add(data);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return result;
    }

    public int consumePurchase(String purchaseToken)
    {
        synchronized (owned) {
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }

    /** True while the token names an owned, unconsumed purchase (what a server would verify). */
    public static boolean isOwned(String purchaseToken)
    {
        synchronized (owned) {
            return owned.containsKey(purchaseToken);
        }
    }

    /** Charges the user when paid; returns the purchase data, or null when not charged. */
    static String buy(Context context, String sku)
    {
        if (!paid || sku == null) {
            return null;
        }
        try {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + (++orderCount))
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .toString();
            synchronized (owned) {
                owned.put(token, data);
            }
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
