/*
 * Turns a seek bar into a colour picker: the track is drawn as a gradient of the fixed colours,
 * and each progress value maps to the blend of the two neighbouring colours at that spot, so the
 * reported colour matches what the thumb sits on. The bar is its own change listener, so another
 * listener set through setOnSeekBarChangeListener would replace it.
 */
package org.bramerel.card_maker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over a band of colours: moving it reports the colour under the thumb to its
 * ColorPickListener.
 */
public class ColorSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface ColorPickListener {
        /** The bar moved: the colour under the thumb and the progress. */
        void onColorSeekChanged(SeekBar seekBar, int color, int position);

        /** The bar with this id moved to the colour. */
        void onColorChanged(int id, int color);

        /** The user let go of the bar with this id at the colour. */
        void onColorSelected(int id, int color);
    }

    /**
     * The gradient and colorAt both read this array left to right, so changing it changes both
     * together.
     */
    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.BLACK};

    private ColorPickListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS));
        setOnSeekBarChangeListener(this);
    }

    public void setOnSeekBarColorChangedListener(ColorPickListener listener) {
        this.listener = listener;
    }

    /** The colour at the given progress, blended between the two nearest colours of the band. */
    private int colorAt(int progress) {
        // Example with max 100 and progress 50: position 3.5, index 3 (GREEN), fraction 0.5, so
        // halfway from GREEN to CYAN, rgb(0, 255, 128).
        float position = getMax() > 0 ? (float) progress / getMax() * (COLORS.length - 1) : 0;
        // The clamp keeps index + 1 in range at full progress: position 7 becomes index 6 with
        // fraction 1, giving BLACK.
        int index = Math.min((int) position, COLORS.length - 2);
        float fraction = position - index;
        int from = COLORS[index], to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for setProgress calls in code too, since fromUser is not checked.
        if (listener != null) {
            listener.onColorSeekChanged(this, colorAt(progress), progress);
            listener.onColorChanged(getId(), colorAt(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onColorSelected(getId(), colorAt(getProgress()));
        }
    }
}
