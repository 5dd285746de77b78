/*
 * Part of the ad SDK stand-in (the SDK can't be had here): an interstitial, shown as a full-screen
 * placeholder over the activity's content.
 */
package com.meizu.ads.interstitial;

import android.app.Activity;

import com.meizu.ads.PlaceholderAd;

public class InterstitialAd extends PlaceholderAd {
    private final Activity activity;
    private final InterstitialAdListener listener;

    public InterstitialAd(Activity activity, String blockId, InterstitialAdListener listener) {
        super(blockId);
        this.activity = activity;
        this.listener = listener;
    }

    public void showAd() {
        if (showFullScreen(activity, "Interstitial ad", 0xFF2E7D32)) {
            listener.onAdShow();
        }
    }

    @Override
    protected void onLoaded() {
        listener.onAdLoaded();
    }

    @Override
    protected void onError(int code, String message) {
        listener.onAdError(code, message);
    }

    @Override
    protected void onNoAd(int code, String message) {
        listener.onNoAd(code, message);
    }

    @Override
    protected void onClicked() {
        listener.onAdClicked();
    }

    @Override
    protected void onClosed() {
        listener.onAdClosed();
    }
}
