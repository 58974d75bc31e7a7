/*
 * Wraps one AnimatorSet that starts all spot animators at once; every ValueAnimator among them is
 * set to repeat without end, so the set only finishes when stop() ends it.
 */
package org.bramerel.card_maker.spotsdialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

/**
 * Runs the spots' animators together, each repeating until stop() is called.
 */
public class SpotsAnimatorSet {

    private final AnimatorSet animatorSet = new AnimatorSet();

    public SpotsAnimatorSet(Animator[] animators) {
        for (Animator animator : animators) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setRepeatCount(ValueAnimator.INFINITE);
            }
        }
        animatorSet.playTogether(animators);
    }

    public void start() {
        animatorSet.start();
    }

    public void stop() {
        // end() rather than cancel(), so each animator jumps to its end value as it stops.
        animatorSet.end();
    }
}
