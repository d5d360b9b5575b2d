/*
 * Asks a yes or no question in a popup and reports the answer to the caller: RESULT_OK for yes,
 * RESULT_CANCELED for no or back.
 */
package io.takers.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import io.takers.android.R;
import io.takers.android.ui.activities.base.BaseActivity;

public class PopupFreeGiftActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.popup_free_gift);

        findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onYesClicked(view);
            }
        });
        findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onNoClicked(view);
            }
        });
    }


    private void onYesClicked(final View view)
    {
        setResult(RESULT_OK);
        finish();
    }


    private void onNoClicked(final View view)
    {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Back counts as no. The result is set before the default handling finishes the activity, so
     * the caller sees a canceled result.
     */
    @Override public void onBackPressed()
    {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

} //PopupFreeGiftActivity
