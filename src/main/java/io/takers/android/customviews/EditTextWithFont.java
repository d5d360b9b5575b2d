/*
 * An EditText that takes a custom typeface from the ViewWithFont customFont attribute. Through the
 * imeActionName attribute, it also chooses the action offered by the soft keyboard's enter key.
 * applyFont reads both attributes once at construction, and onCreateInputConnection applies the
 * stored action name each time a keyboard connects.
 */
package io.takers.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import io.takers.android.R;
import io.takers.android.adapters.FontCache;

public class EditTextWithFont extends EditText {
    /**
     * Stays empty when the view is built without attributes, and becomes null when the attribute
     * is absent; in either case no action is applied.
     */
    String imeActionName = "";
    public EditTextWithFont(Context context) {
        super(context);
        applyFont(context, null);
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        if (attrs == null || isInEditMode())
            return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewWithFont);
        int fontId = a.getInteger(R.styleable.ViewWithFont_customFont, -1);
        // An absent attribute reads as -1 and fails this check, so the default typeface is kept.
        if (fontId > -1 && fontId < 2131361818) {
            Typeface font = FontCache.getFont(context, fontId);
            this.setTypeface(font);
        }
        imeActionName = a.getString(R.styleable.ViewWithFont_imeActionName);
        a.recycle();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection con = super.onCreateInputConnection(outAttrs);
        // Each known name first clears the flag that suppresses the enter action, then replaces
        // only the bits under IME_MASK_ACTION with the chosen action, keeping all other option
        // bits. Example: an existing IME_ACTION_GO is masked out and IME_ACTION_SEND is set in its
        // place. Unknown names leave outAttrs as the parent filled it.
        if(imeActionName != null) {
            switch (imeActionName) {
                case "actionSend":
                    outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
                    outAttrs.imeOptions = (outAttrs.imeOptions & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_SEND;
                    break;
                case "actionDone":
                    outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
                    outAttrs.imeOptions = (outAttrs.imeOptions & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_DONE;
                    break;
                case "actionNext":
                    outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
                    outAttrs.imeOptions = (outAttrs.imeOptions & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_NEXT;
                    break;
            }
        }
        return con;
    }
}
