package io.takers.android.slider;

/**
 * Told about slider moves with the fraction of the range and the progress the bar shows.
 */
public interface SlideListener {
    void onSlide(float fraction, int progress);

    boolean isActive();
}
