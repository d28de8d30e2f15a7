/*
 * TextView subclass that sets its typeface from the Roboto-Medium.ttf asset at construction. It
 * mirrors TextView's three constructors so the view works from code and from XML layouts. Each
 * constructor leaves the default font in place when isInEditMode is true.
 */
package com.valnovio.gsharpaudition.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoMedium extends TextView {


    public RobotoMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyTypeface();

        }
    }

    public RobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    public RobotoMedium(Context context) {
        super(context);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    /**
     * Creates a fresh Typeface from assets on each call; Typeface.createFromAsset throws when the
     * file cannot be found.
     */
    public void applyTypeface() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Medium.ttf"), Typeface.NORMAL);
    }

}
