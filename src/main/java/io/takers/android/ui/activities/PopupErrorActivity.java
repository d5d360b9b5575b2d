/*
 * Shows an error popup whose title and message come from the launching intent's extra_title and
 * extra_msg extras, and closes it when OK is tapped.
 */
package io.takers.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import io.takers.android.R;
import io.takers.android.ui.activities.base.BaseActivity;

public class PopupErrorActivity extends BaseActivity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.popup_error);

        String title = getIntent().getStringExtra("extra_title");
        String msg = getIntent().getStringExtra("extra_msg");

        setTextById(R.id.popup_title, title);
        setTextById(R.id.popup_msg, msg);

        findViewById(R.id.button_ok).setOnClickListener(view -> onOkClick(view));
    }


    private void onOkClick(final View view)
    {
        // Closes without setting a result, so the caller receives the default canceled result.
        finish();
    }

} //PopupErrorActivity
