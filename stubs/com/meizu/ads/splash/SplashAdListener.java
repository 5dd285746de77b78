/*
 * Part of the ad SDK stand-in (the SDK can't be had here): a splash ad's events.
 */
package com.meizu.ads.splash;

public interface SplashAdListener {
    void onAdLoaded();

    void onAdShow();

    void onAdError(int code, String message);

    void onAdClosed(int type);

    void onAdClicked();

    void onTick(long millisUntilFinished);
}
