/*
 * Holds one static flag and a builder for a dialog built entirely in code, with no layout file.
 * build wires the views together through final locals. A star tap at or above the threshold opens
 * the store page and dismisses the dialog, a lower one shows the feedback field and Send button in
 * place, and Not now only dismisses. The colour and star size are used when build runs. threshold
 * and listener are read by the handlers when they fire, so changing them after build still affects
 * that dialog.
 */
package org.bramerel.card_maker.saveShare;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Whether the share screen asks for a rating, and the dialog that asks. A rating is due once in
 * each run of the app: the flag starts set, and the share screen clears it once it has shown the
 * dialog.
 */
public class RatingState {

    /**
     * Package-private and static, so it is shared by the classes of this package, and it returns
     * to true only when the process starts again.
     */
    static boolean pendingRating = true;

    /**
     * Builds the rating dialog: five stars; a rating at or above the threshold opens the app's store
     * page, a lower one asks for feedback text and hands it to the listener.
     */
    public static class RatingDialogBuilder {

        /**
         * Receives the feedback text written after a rating below the threshold.
         */
        public interface RatingListener {
            void onRatingSelected(String feedback);
        }

        /**
         * Height of one star of the small rating bar, the unit of the star size.
         */
        private static final int SMALL_STAR_DP = 16;

        private final Context context;
        /**
         * Ratings are whole stars from 1 to 5, so the default 4 sends four and five stars to the
         * store and one to three stars to the feedback form.
         */
        private int threshold = 4;
        /**
         * The default 3.0 draws the stars at three times the small bar's size.
         */
        private float starSize = 3.0F;
        /**
         * Opaque black until setThemeColor is called; it colours the title, the stars on Lollipop
         * and later, and both buttons.
         */
        private int themeColor = 0xFF000000;
        /**
         * May stay null; Send then only dismisses the dialog.
         */
        private RatingListener listener;

        public RatingDialogBuilder(Context context) {
            this.context = context;
        }

        public RatingDialogBuilder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        /**
         * Star size as a multiple of a small star (16 dp).
         */
        public RatingDialogBuilder setStarSize(float starSize) {
            this.starSize = starSize;
            return this;
        }

        /**
         * Takes a colour resource id.
         */
        public RatingDialogBuilder setThemeColor(int colorResId) {
            // The colour is resolved at once, so the resource must exist for this context when the
            // method is called.
            this.themeColor = ContextCompat.getColor(context, colorResId);
            return this;
        }

        public RatingDialogBuilder setListener(RatingListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog build() {
            final Dialog dialog = new Dialog(context);
            // Must come before setContentView, because a window feature cannot be requested after
            // its content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // 16 dp in pixels: on a screen with density 2 that is 32 px.
            int padding = Math.round(16 * density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding);

            final TextView titleView = new TextView(context);
            titleView.setText("How do you like the app?");
            titleView.setTextColor(themeColor);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(titleView);

            // Built with the small style, so SMALL_STAR_DP matches the unscaled star height used
            // for the margins below.
            final RatingBar ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
            ratingBar.setNumStars(5);
            // A step of 1 keeps ratings whole, so the threshold check only ever sees 1 to 5.
            ratingBar.setStepSize(1);
            // Not an indicator, so the user can set the rating by tapping the stars.
            ratingBar.setIsIndicator(false);
            ratingBar.setScaleX(starSize);
            ratingBar.setScaleY(starSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Tint lists need API 21; on older versions the stars keep the colours of their
                // style.
                ratingBar.setProgressTintList(ColorStateList.valueOf(themeColor));
            }
            // Scaling does not change the bar's bounds, so the margins make room for the bigger stars.
            int extra = Math.max(0, Math.round(SMALL_STAR_DP * density * (starSize - 1) / 2));
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            barParams.gravity = Gravity.CENTER_HORIZONTAL;
            // With starSize 3 and density 2, extra is 16*2*(3-1)/2 = 32 px; adding half the
            // padding (16 px) gives 48 px above and below the bar. A starSize below 1 makes extra
            // negative, which max clamps to 0.
            barParams.setMargins(0, extra + padding / 2, 0, extra + padding / 2);
            layout.addView(ratingBar, barParams);

            final EditText feedbackText = new EditText(context);
            feedbackText.setHint("Tell us what we can do better");
            // Hidden until a low rating. GONE takes no space, so the dialog grows when the field
            // appears.
            feedbackText.setVisibility(View.GONE);
            layout.addView(feedbackText);

            LinearLayout buttons = new LinearLayout(context);
            // The buttons sit at the end edge, Not now first and then Send.
            buttons.setGravity(Gravity.END);
            Button laterButton = new Button(context);
            laterButton.setText("Not now");
            laterButton.setTextColor(themeColor);
            final Button sendButton = new Button(context);
            sendButton.setText("Send");
            sendButton.setTextColor(themeColor);
            // Send is shown only together with the feedback field.
            sendButton.setVisibility(View.GONE);
            buttons.addView(laterButton);
            buttons.addView(sendButton);
            layout.addView(buttons);

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    // Only user changes with at least one star act; programmatic changes and a
                    // zero rating are ignored.
                    if (!fromUser || rating <= 0) {
                        return;
                    }
                    // With threshold 4, a rating of 4 or 5 starts the store intent and then
                    // dismisses the dialog.
                    if (rating >= threshold) {
                        openStorePage();
                        dialog.dismiss();
                    } else {
                        // The dialog stays open, so a later tap on a high rating still opens the
                        // store, and another low one repeats these steps.
                        titleView.setText("What did you miss?");
                        feedbackText.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The text is passed as typed, untrimmed, and may be empty.
                        listener.onRatingSelected(feedbackText.getText().toString());
                    }
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        private void openStorePage() {
            String packageName = context.getPackageName();
            try {
                // The market scheme is tried first; if no app handles it, the catch opens the web
                // page of the same package.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }
}
