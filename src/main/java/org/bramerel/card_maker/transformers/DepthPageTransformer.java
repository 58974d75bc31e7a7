/*
 * Sets the alpha, offset and scale of each ViewPager page from its position, where 0 is the
 * centred page, -1 one page to the left and 1 one page to the right.
 */
package org.bramerel.card_maker.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The depth page animation: a page leaving to the left slides out as usual, a page coming in from
 * the right rises from behind it, fading in and growing from three quarters of its size.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1) {
            // Off screen to the left.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page moving out to the left: the default slide.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            // The page coming in: fade it and hold it in place while it scales.
            page.setAlpha(1 - position);
            // Cancels the pager's own slide, so the incoming page stays underneath and the
            // outgoing page seems to move away on top of it.
            page.setTranslationX(pageWidth * -position);
            // Grows linearly with position: 1 gives 0.75, 0.5 gives 0.875 and 0 gives full size.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // Off screen to the right.
            page.setAlpha(0f);
        }
    }
}
