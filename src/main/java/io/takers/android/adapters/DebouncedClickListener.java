package io.takers.android.adapters;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks coming less than 500 ms after the last accepted one.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private long lastClickTime = -INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    protected abstract void onDebouncedClick(View v);
}
