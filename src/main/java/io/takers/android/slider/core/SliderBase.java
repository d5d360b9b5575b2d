package io.takers.android.slider.core;

import android.widget.ProgressBar;

/**
 * Base of the sliders: drives a ProgressBar whose maximum is the slider's range.
 */
public abstract class SliderBase {
    protected ProgressBar view;

    public void setProgress(int progress) {
        SliderUtils.applyProgress(view, progress);
    }

    public int getRange() {
        return view.getMax();
    }

    public ProgressBar getTarget() {
        return view;
    }

    protected abstract void onReset();

    protected void initListener() {
    }

    protected float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
