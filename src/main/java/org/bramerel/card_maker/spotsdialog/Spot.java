/*
 * A view whose horizontal offset is driven by xFactor, so an animator can move it by setting that
 * property; with target 300, an xFactor of 0.5 places it 150 pixels from its layout position.
 */
package org.bramerel.card_maker.spotsdialog;

import android.content.Context;
import android.view.View;

/**
 * One spot of the SpotsDialog. Its animated property xFactor (0 to 1) moves it across the
 * progress bar, up to the target width set with setTarget.
 */
public class Spot extends View {

    private float target;
    private float xFactor;

    public Spot(Context context) {
        super(context);
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public float getXFactor() {
        return xFactor;
    }

    public void setXFactor(float xFactor) {
        this.xFactor = xFactor;
        setTranslationX(target * xFactor);
    }
}
