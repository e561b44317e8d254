/*
 * Text view that swaps any typeface set through the two-argument setter for a thinner font loaded
 * through FontCache. The italic style gets the italic font file and every other style gets the
 * regular one.
 */
package com.weltatix.investor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ThinnerTextView extends TextView {
    public ThinnerTextView(Context context) {
        super(context);
    }

    public ThinnerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThinnerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        // Only the exact ITALIC value picks the italic file; BOLD_ITALIC gets the regular one.
        if(style == Typeface.ITALIC){
            tf = FontCache.getTypeface("fonts/MuseoSans_300Italic.otf", getContext());
            setTypeface(tf);
        }else {
            applyCustomFont();
        }
    }


    private void applyCustomFont() {
        Typeface customFont = FontCache.getTypeface("fonts/MuseoSans_300.otf", getContext());
        setTypeface(customFont);
    }
}
