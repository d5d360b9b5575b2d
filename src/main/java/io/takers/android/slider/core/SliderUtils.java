package io.takers.android.slider.core;

import android.widget.ProgressBar;

public class SliderUtils {

    public static void applyProgress(ProgressBar view, int progress) {
        view.setProgress(progress);
    }

    /**
     * The progress the bar actually shows, after its own bounds were applied.
     */
    public static int resolve(ProgressBar target) {
        return target.getProgress();
    }
}
