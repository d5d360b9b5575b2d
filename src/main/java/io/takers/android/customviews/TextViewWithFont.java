/*
 * A TextView that, when inflated from XML, sets its typeface from the customFont attribute, taking
 * the font from FontCache by its index.
 */
package io.takers.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.adapters.FontCache;

public class TextViewWithFont extends TextView {
    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public TextViewWithFont(Context context) {
        // Built in code there is no attribute set, so the default typeface stays.
        super(context);
    }

    /**
     * Applies the font from attribute 1 of ViewWithFont, like ButtonWithFont. A missing or
     * out-of-range font index keeps the default typeface.
     */
    private void applyFont(Context context, AttributeSet attrs) {
        // In the layout editor preview the default typeface is kept.
        if (isInEditMode() || attrs == null)
            return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewWithFont);
        // -1 stands for an unset attribute and fails the range check below.
        int fontId = a.getInteger(R.styleable.ViewWithFont_customFont, -1);
        if (fontId > -1 && fontId < getResources().getInteger(R.integer.number_of_fonts)) {
            setTypeface(FontCache.getFont(context, fontId));
        }
        a.recycle();
    }
}
