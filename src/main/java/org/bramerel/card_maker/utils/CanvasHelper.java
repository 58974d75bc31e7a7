/*
 * Measures the display and fits the card into it; call initialize before the getters, which return
 * zero until then, and again whenever the card size changes, since nothing updates the sizes on
 * its own.
 */
package org.bramerel.card_maker.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import org.bramerel.card_maker.main.AppController;

/**
 * The editor's sizes: the screen's, and the card canvas's, which is the card image
 * (AppController.width x height) fitted into the screen with its aspect kept.
 */
public class CanvasHelper {

    private final Context context;
    private int screenWidth, screenHeight, width, height;

    public CanvasHelper(Context context) {
        this.context = context;
    }

    /** Measures the screen (also into AppController) and fits the current card image into it. */
    public void initialize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Also stores the sizes in AppController's static fields, where other code reads them
        // without this helper.
        screenWidth = AppController.screenWidth = metrics.widthPixels;
        screenHeight = AppController.screenHeight = metrics.heightPixels;
        if (AppController.width > 0 && AppController.height > 0) {
            // The smaller ratio makes the image fit both ways: a 1080x1920 screen and a 1000x1500
            // card give ratios 1.08 and 1.28, so 1.08 wins and the canvas is 1080x1620.
            float ratio = Math.min((float) screenWidth / AppController.width, (float) screenHeight / AppController.height);
            width = Math.round(AppController.width * ratio);
            height = Math.round(AppController.height * ratio);
        } else {
            // With no card size yet, the canvas takes the whole screen.
            width = screenWidth;
            height = screenHeight;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
