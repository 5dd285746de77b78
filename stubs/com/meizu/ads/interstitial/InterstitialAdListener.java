/*
 * Part of the ad SDK stand-in (the SDK can't be had here): an interstitial's events.
 */
package com.meizu.ads.interstitial;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onAdError(int code, String message);

    void onNoAd(int code, String message);
}
