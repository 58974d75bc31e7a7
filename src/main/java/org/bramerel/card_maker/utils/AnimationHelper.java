/*
 * Builds vertical TranslateAnimations measured in the view's own height, where 1 is one full
 * height below the view's place and 0 is the place itself. Both slides last the platform's medium
 * animation time.
 */
package org.bramerel.card_maker.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slides that show a panel (up from below its place) and hide it (down out of it).
 */
public class AnimationHelper {

    public static Animation createSlideUpAnimation(Context context) {
        return slide(context, 1f, 0f);
    }

    public static Animation createSlideDownAnimation(Context context) {
        return slide(context, 0f, 1f);
    }

    private static Animation slide(Context context, float fromY, float toY) {
        // X stays at 0 and only Y moves; the slide up, for example, runs from 1 (one height down)
        // to 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        return animation;
    }
}
