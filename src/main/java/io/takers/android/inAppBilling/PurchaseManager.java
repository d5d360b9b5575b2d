package io.takers.android.inAppBilling;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import io.takers.android.connectivity.PurchaseConsumeRequest;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.PurchaseResponseEntity;
import io.takers.android.ui.activities.MapActivity;

import util.logging.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * In-app purchases through Play billing. Owned purchases are sent to the server, which credits
 * them, and are then consumed; the map shows what was credited.
 */
public class PurchaseManager
{
    private static final int REQUEST_PURCHASE = 10001;

    /** Purchase tokens sent to the server and not yet answered, shared by every screen's manager. */
    private static final Set<String> pendingTokens = new HashSet<>();

    private Activity activity;
    private InAppBillingService billingService;
    private PurchaseReceiver purchaseReceiver;

    /**
     * The activity is told of the "purchases updated" broadcast until destroy().
     */
    public <T extends Activity & PurchaseReceiver.PurchasesUpdatedListener> void setUp(T activity)
    {
        this.activity = activity;
        billingService = new InAppBillingService(activity);
        purchaseReceiver = new PurchaseReceiver(activity);
        activity.registerReceiver(purchaseReceiver, new IntentFilter(InAppBillingService.ACTION_PURCHASES_UPDATED));
        // Purchases left unconsumed by an earlier run are credited now.
        queryInventory();
    }

    public void destroy()
    {
        if (purchaseReceiver != null) {
            activity.unregisterReceiver(purchaseReceiver);
            purchaseReceiver = null;
        }
        billingService = null;
    }

    public void queryInventory()
    {
        if (billingService == null) {
            return;
        }
        for (String data : billingService.getPurchases()) {
            try {
                consume(new JSONObject(data));
            } catch (JSONException e) {
                Logger.error("Bad purchase data: " + data);
            }
        }
    }

    private void consume(JSONObject purchase) throws JSONException
    {
        final String token = purchase.getString("purchaseToken");
        synchronized (pendingTokens) {
            if (!pendingTokens.add(token)) {
                return;
            }
        }
        new PurchaseConsumeRequest(activity, (ServerSuccessListener<PurchaseResponseEntity>) (url, response, code) -> onCredited(token, response),
                error -> onCreditFailed(token, error))
                .setPackageName(purchase.getString("packageName"))
                .setProductId(purchase.getString("productId"))
                .setOrderId(purchase.getString("orderId"))
                .setPurchaseTime(purchase.getString("purchaseTime"))
                .setPurchaseState(purchase.getString("purchaseState"))
                .setPurchaseToken(token)
                .execute(activity);
    }

    private void onCredited(String token, PurchaseResponseEntity response)
    {
        new InAppBillingService(activity).consumePurchase(token);
        forget(token);
        // As for a purchase with game money: the map shows the credited amounts flying to the counters.
        activity.startActivity(new Intent(activity, MapActivity.class)
                .putExtra("extra_purchase_response_entity", response)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (!(activity instanceof MapActivity)) {
            activity.finish();
        }
    }

    private void onCreditFailed(String token, ServerRequestError error)
    {
        // Still owned, so the next query sends it again.
        forget(token);
        AppUtils.showServerError(activity, error);
    }

    private static void forget(String token)
    {
        synchronized (pendingTokens) {
            pendingTokens.remove(token);
        }
    }

    /**
     * Returns true when the result belongs to a purchase flow. A paid purchase is then credited
     * through the "purchases updated" broadcast; a cancelled one changes nothing.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        Logger.log("Takers", "Purchase flow ended: " + resultCode + ", response "
                + (data == null ? "none" : data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1)));
        return true;
    }

    public void launchPurchaseFlow(Activity activity, String googleSku)
    {
        activity.startActivityForResult(billingService.getBuyIntent(googleSku), REQUEST_PURCHASE);
    }
}
