/*
 * Text changes, size changes and setTextSize calls only raise needsFit. The next onLayout, once
 * width and height are known, clears the flag and runs fitText. fitText steps down from
 * maxTextSize, testing each size on a copied paint with fits, and applies the first size that fits
 * or the last one tried.
 */
package io.takers.android.customviews;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that lowers its text size, one pixel at a time down to 8 sp, until the text fits:
 * a single-line view within its width, a multi-line view within its width and height. The size
 * set from XML or setTextSize is the largest one used.
 */
public class AutoResizeTextView extends TextView {
    private float maxTextSize;
    private boolean needsFit;

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        needsFit = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsFit = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsFit = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (needsFit) {
            needsFit = false;
            fitText();
        }
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Before the view has a width, or while it has no text, nothing is fitted. needsFit is
        // already cleared, so the next text or size change tries again.
        if (width <= 0 || text.length() == 0)
            return;
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        // Trying sizes on a copy leaves the view's own paint as it is.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Example: with a maximum of 40 px and 8 sp equal to 16 px at density 2, sizes 40, 39 and
        // so on are tried; if none fits, the loop ends at 16.
        while (size > minSize && !fits(text, paint, size, width, height)) {
            size -= 1;
        }
        // Set through super, so maxTextSize keeps the requested size and no new fit is queued.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        // A one-line view only needs the text's width to fit; otherwise the laid-out height must
        // fit within the padded height.
        if (getMaxLines() == 1) {
            return Layout.getDesiredWidth(text, paint) <= width;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
