// Stand-in for the Google Play services account picker screen: it picks at once the account
// named by the system property "google.account" (default robin@example.com).
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AccountPickerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String[] types = getIntent().getStringArrayExtra("allowableAccountTypes");
        Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, System.getProperty("google.account", "robin@example.com"));
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, types != null && types.length > 0 ? types[0] : "com.google");
        setResult(RESULT_OK, result);
        finish();
    }
}
