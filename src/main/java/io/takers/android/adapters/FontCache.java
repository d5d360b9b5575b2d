/*
 * Lazily creates one Typeface per font index and keeps it, loading the file named at that index in
 * the fontFileNames array from the assets' fonts folder.
 */
package io.takers.android.adapters;

import android.content.Context;
import android.graphics.Typeface;

import io.takers.android.R;
import io.takers.android.globals.App;

public class FontCache {
    /**
     * The size comes from the number_of_fonts integer resource when the class loads; an index
     * outside it throws.
     */
    private static Typeface[] fontCache = new Typeface[App.getInstance().getResources().getInteger(R.integer.number_of_fonts)];

    public static final Typeface getFont(Context context, int type) {
        if (fontCache[type] == null) {
            fontCache[type]= Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getResources().getStringArray(R.array.fontFileNames)[type]);
        }
        return fontCache[type];
    }
}
