/*
 * Slider that sends progress to the view capped at getRange() and keeps progress divided by range
 * as its fraction.
 */
package io.takers.android.slider;

import io.takers.android.slider.core.SliderBase;
import io.takers.android.slider.core.SliderUtils;

public class FractionSlider extends SliderBase {

    private float fraction;

    @Override
    public void setProgress(int progress) {
        SliderUtils.applyProgress(view, Math.min(progress, getRange()));
        // The fraction uses the uncapped progress, so progress 150 with range 100 gives 1.5.
        fraction = toFraction(progress);
    }

    private float toFraction(int progress) {
        return (float) progress / getRange();
    }

    public float getFraction() {
        return fraction;
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void initListener() {
    }
}
