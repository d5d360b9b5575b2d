/*
 * Lets the user pick a colour and returns it. The wheel starts at the colour passed in, a preview
 * follows each change, and OK sends the wheel's colour back and closes.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.takers.android.R;
import io.takers.android.customviews.ColorPicker;
import io.takers.android.ui.activities.base.BaseActivity;

/**
 * Colour wheel for the squad colour. Started with the current colour in "COLOR_PICKER"; OK returns
 * the picked one under the same key.
 */
public class ColorPickerActivity extends BaseActivity
{
    ColorPicker colorPicker;
    View sample;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);

        sample = findViewById(R.id.color_picker_preview);
        colorPicker = findViewById(R.id.color_picker_wheel);
        // Without the extra the wheel starts at 0.
        colorPicker.setColor(getIntent().getIntExtra("COLOR_PICKER", 0));
        colorPicker.setListener(sample::setBackgroundColor);
        // Set once here so the preview matches the start colour before any change.
        sample.setBackgroundColor(colorPicker.getColor());

        findViewById(R.id.color_picker_ok).setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View view)
    {
        setResult(RESULT_OK, new Intent().putExtra("COLOR_PICKER", colorPicker.getColor()));
        finish();
    }
}
