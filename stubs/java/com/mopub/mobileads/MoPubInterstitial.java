/*
 * Stand-in for the MoPub ads SDK's MoPubInterstitial, which no package registry serves. It is not
 * the SDK rebuilt: no ad is ever loaded or shown. Every load ends in onInterstitialFailed with
 * NO_FILL, isReady() stays false and show() shows nothing.
 */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * There is no ad server, so the load fails at once with NO_FILL.
     */
    public void load() {
        if (activity != null && listener != null) {
            // The failure reaches the listener before load() returns, whereas the SDK reports load
            // results later, after its ad request.
            listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        }
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Shows an ad only when one is ready, which never happens here.
     */
    public boolean show() {
        return isReady();
    }

    public void destroy() {
        listener = null;
        activity = null;
    }
}
