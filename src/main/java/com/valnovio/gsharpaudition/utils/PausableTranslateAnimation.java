/*
 * Freezes a TranslateAnimation in place by sliding its start time forward on every frame while
 * paused. The first paused frame records how much time has elapsed. Each later paused frame sets
 * the start to now minus that amount, so the progress stays put. resume lets time run again from
 * the shifted start.
 */
package com.valnovio.gsharpaudition.utils;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * A TranslateAnimation that can be paused and resumed: while paused, time stands still at the
 * point where it was paused.
 */
public class PausableTranslateAnimation extends TranslateAnimation {
    private long elapsedAtPause = 0;
    private boolean paused = false;

    public PausableTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                      int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // pause resets this to 0, so the first paused frame captures the progress so far. For
        // example, a start at 1000 and a frame at 1600 keep 600 elapsed.
        if (paused && elapsedAtPause == 0) {
            elapsedAtPause = currentTime - getStartTime();
        }
        if (paused) {
            // With the start moved to now minus 600, the superclass computes the same 600 ms of
            // progress on every paused frame.
            setStartTime(currentTime - elapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        elapsedAtPause = 0;
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
