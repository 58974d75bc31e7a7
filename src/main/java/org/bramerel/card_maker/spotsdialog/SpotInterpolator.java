/*
 * Maps time to progress along half a cosine: 0 gives 0, 0.25 about 0.146, 0.5 gives 0.5 and 1
 * gives 1.
 */
package org.bramerel.card_maker.spotsdialog;

import android.animation.TimeInterpolator;

/**
 * Eases a spot in and out: slow at both ends of the bar, fast through the middle.
 */
public class SpotInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (1.0 - Math.cos(input * Math.PI)) / 2.0f;
    }
}
