// Stand-in for Google Play's purchase screen (declared in the manifest): it closes at once. Unpaid
// (the default) it answers RESULT_CANCELED with USER_CANCELED; paid (tests only) it answers
// RESULT_OK with the owned purchase's data and sends ACTION_PURCHASES_UPDATED.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String data = InAppBillingService.buy(this, getIntent().getStringExtra(InAppBillingService.EXTRA_SKU));
        if (data == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_USER_CANCELED));
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_OK)
                    .putExtra(InAppBillingService.PURCHASE_DATA, data));
            sendBroadcast(new Intent(InAppBillingService.ACTION_PURCHASES_UPDATED).setPackage(getPackageName()));
        }
        finish();
    }
}
