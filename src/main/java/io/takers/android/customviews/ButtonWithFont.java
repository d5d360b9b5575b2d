/*
 * A Button whose three constructors each try to apply a custom typeface, which is read from the
 * ViewWithFont customFont XML attribute and looked up through FontCache.getFont.
 */
package io.takers.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import io.takers.android.R;
import io.takers.android.adapters.FontCache;

public class ButtonWithFont extends Button {
    public ButtonWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public ButtonWithFont(Context context) {
        super(context);
        applyFont(context, null);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        // Skipped in the layout editor preview. attrs is null for the one-argument constructor, so
        // that constructor never sets a font.
        if (isInEditMode())
            return;
        if (attrs == null)
            return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewWithFont);
        int fontId = a.getInteger(R.styleable.ViewWithFont_customFont, -1);
        // An absent attribute reads as -1 and fails the lower check, so the typeface is left
        // unchanged. Only ids from 0 up to just below the fixed upper bound reach FontCache.
        if(fontId > -1 && fontId < 2131361818) {
            Typeface font = FontCache.getFont(context, fontId);
            setTypeface(font);
        }
        a.recycle();
    }

}
