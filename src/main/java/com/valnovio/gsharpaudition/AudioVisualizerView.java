/*
 * Draws a fixed picture of eight bars in the accent color, each standing on the bottom edge of the
 * view. The bar heights come from a constant table, not from any audio.
 */
package com.valnovio.gsharpaudition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sound-bar picture of a recording row: a row of bars of varying height.
 */
public class AudioVisualizerView extends View {
    /**
     * Each value is the share of the view's height that one bar fills: 0.3 fills 30%, and 1 would
     * reach the top.
     */
    private static final float[] LEVELS = {0.3f, 0.6f, 0.9f, 0.5f, 0.7f, 0.4f, 0.8f, 0.35f};
    private final Paint paint = new Paint();

    public AudioVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each bar gets a slot two bar-widths wide and starts half a bar-width into it. At width
        // 160 the bar width is 10, so bar 0 spans 5 to 15 and bar 1 spans 25 to 35.
        float barWidth = (float) getWidth() / (LEVELS.length * 2);
        for (int i = 0; i < LEVELS.length; i++) {
            float left = barWidth * (2 * i + 0.5f);
            // The top is the height times (1 - level), so at height 100 the first bar's top is at
            // 70 and the bar is 30 tall.
            canvas.drawRect(left, getHeight() * (1 - LEVELS[i]), left + barWidth, getHeight(), paint);
        }
    }
}
