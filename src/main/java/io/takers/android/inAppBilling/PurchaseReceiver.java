package io.takers.android.inAppBilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Play billing's "purchases updated" broadcast and tells the listener, which then queries
 * the inventory.
 */
public class PurchaseReceiver extends BroadcastReceiver
{
    private final PurchasesUpdatedListener listener;

    public PurchaseReceiver(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        listener.onPurchasesUpdated();
    }

    public interface PurchasesUpdatedListener
    {
        void onPurchasesUpdated();
    }
}
