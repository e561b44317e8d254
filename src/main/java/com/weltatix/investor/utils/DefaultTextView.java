/*
 * Gives every text view of this type the app's default font, loaded once through FontCache and
 * applied in each of the three constructors, so it works whether the view is built in code or
 * inflated from a layout.
 */
package com.weltatix.investor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's default font (MuseoSans 300).
 */
@SuppressLint("AppCompatCustomView")
public class DefaultTextView extends TextView {

    private static final String FONT_PATH = "fonts/MuseoSans_300.otf";

    public DefaultTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public DefaultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public DefaultTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // The layout editor gets the platform font, so previews work without loading the font
        // asset.
        if (isInEditMode()) {
            return;
        }
        Typeface customFont = FontCache.getTypeface(FONT_PATH, context);
        // If FontCache gives null, the view keeps its default typeface instead of failing.
        if (customFont != null) {
            setTypeface(customFont);
        }
    }
}
