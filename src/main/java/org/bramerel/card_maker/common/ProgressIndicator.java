/*
 * Adds a full-screen overlay, inflated from a layout, to an activity's root view and turns it on
 * and off with a pulsing icon. The constructor casts the context to Activity, attaches the overlay
 * and hides it at once, so the context must be an Activity whose content view already exists. show
 * displays the overlay only while a network is available and the overlay is not already visible,
 * then starts the icon animation. hide only sets it to GONE.
 */
package org.bramerel.card_maker.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import org.bramerel.card_maker.utils.NetworkUtils;
import org.bramerel.frames.R;

public class ProgressIndicator {

    private Context context;
    private View indicatorView;

    public ProgressIndicator(Context context, long timeOut) {
        this.context = context;
        Activity activity = (Activity) context;
        // getRootView on the content view reaches the window's top-level view, so the overlay is
        // stacked above the whole layout, not inside the activity's content.
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
        indicatorView = activity.getLayoutInflater().inflate(R.layout.animated_progess_indicator, null);
        container.addView(indicatorView);
        hide();
    }

    public void show() {
        // Skipping when already visible keeps repeated show calls from restarting the animation.
        if (NetworkUtils.isNetworkAvailable(context.getApplicationContext()) && indicatorView.getVisibility() != View.VISIBLE) {
            indicatorView.setVisibility(View.VISIBLE);
            animateIcon(indicatorView.findViewById(R.id.animated_progress_indicator_icon_breather));
        }
    }

    public void hide() {
        indicatorView.setVisibility(View.GONE);
    }

    private void animateIcon(View target) {
        // Each cycle scales the icon from half to full size about its centre over 1000 ms and then
        // back, because the reverse repeat mode runs without end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setAnimation attaches the animation so it starts on the next draw of the icon, which the
        // visibility change just before brings about.
        target.setAnimation(scaleAnimation);
    }
}
