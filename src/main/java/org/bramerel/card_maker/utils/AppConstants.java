/*
 * Gathers the string keys and actions that several screens must spell alike, so each side of a
 * Bundle, Intent or broadcast reads the same definition. A changed value therefore reaches senders
 * and receivers together.
 */
package org.bramerel.card_maker.utils;

import android.graphics.Color;

/**
 * Keys, actions and defaults shared by the screens: the billing broadcasts, the text editor's result
 * Bundle and the colour picker's extras.
 */
public class AppConstants {

    /**
     * Broadcast actions; senders and receivers must use exactly these strings.
     */
    public static final String billingBroadcastIntent = "org.bramerel.card_maker.BILLING_SUBSCRIPTION";
    public static final String billingPurchaseCreditsBroadcastIntent = "org.bramerel.card_maker.BILLING_PURCHASE_CREDITS";

    public static final int primaryColor = Color.BLACK;
    public static final int secondaryColor = Color.WHITE;

    /**
     * Extras of the text editor's Bundle. TextDecoratorActivity reads and overwrites only textKey
     * and passes the rest back unchanged.
     */
    public static final String textKey = "text";
    public static final String textFieldTwoKey = "textFieldTwo";
    public static final String fontNameKey = "fontName";
    public static final String textColorKey = "textColor";
    public static final String textAlphaKey = "textAlpha";
    public static final String textShadowColorKey = "textShadowColor";
    public static final String textShadowIntensityKey = "textShadowIntensity";
    public static final String textBackgroundDrawableKey = "textBackgroundDrawable";
    public static final String textBackgroundColorKey = "textBackgroundColor";
    public static final String textBackgroundAlphaKey = "textBackgroundAlpha";
    public static final String textRotationKey = "textRotation";
    public static final String textAlignmentKey = "textAlignment";
    public static final String textPositionXKey = "textPositionX";
    public static final String textPositionYKey = "textPositionY";
    public static final String textWidthKey = "textWidth";
    public static final String textHeightKey = "textHeight";

    public static final String pickedWayKey = "pickedWay";
    public static final String pickedColorKey = "pickedColor";
    public static final String pickedColorVisiblePosKey = "pickedColorVisiblePos";
}
