package io.takers.android.slider;

import io.takers.android.slider.core.SliderUtils;

public class NotifyingSlider extends FractionSlider {

    protected SlideListener listener;
    private float clampedFraction;
    private boolean hasListener = false;

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Values outside 0..1 are pinned, e.g. 1.5 becomes 1.
        clampedFraction = clamp(getFraction(), 0, 1);
        if (hasListener) {
            listener.onSlide(clampedFraction, SliderUtils.resolve(getTarget()));
        }
    }

    @Override
    protected void initListener() {
        // Whether a listener is notified is decided once here; later changes to isActive are not
        // seen.
        super.initListener();
        listener = createListener();
        hasListener = (listener != null) && listener.isActive();
    }

    /**
     * Creates a listener which is notified about sliding events.
     * <p>
     * By default, no listener is created.
     *
     * @return a listener or {@code null} if no listening required
     * @see SlideListener
     */
    public SlideListener createListener() {
        return null;
    }
}
