package io.takers.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import io.takers.android.R;
import io.takers.android.ui.activities.base.BaseActivity;

/**
 * Opened by the splash when the server needs a newer app version: it asks the user to update, and
 * its button closes the app.
 */
public class PopupNewVersionAvailableActivity extends BaseActivity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);

        findViewById(R.id.new_version_button).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view)
    {
        finishAffinity();
    }

    @Override
    protected boolean hasBackButton()
    {
        return false;
    }
}
