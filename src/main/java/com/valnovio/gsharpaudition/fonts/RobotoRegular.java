/*
 * TextView subclass that applies the Roboto-Regular.ttf asset as its typeface during construction.
 * Its three constructors follow TextView's for code and XML inflation. Each skips the font load
 * under isInEditMode, so layout previews keep the default font.
 */
package com.valnovio.gsharpaudition.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoRegular extends TextView {


    public RobotoRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    public RobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    public RobotoRegular(Context context) {
        super(context);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    /**
     * Reloads the asset on every call; if the file is absent, Typeface.createFromAsset throws.
     */
    public void applyTypeface() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf"), Typeface.NORMAL);
    }

}
