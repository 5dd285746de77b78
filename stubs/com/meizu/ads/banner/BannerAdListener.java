/*
 * Part of the ad SDK stand-in (the SDK can't be had here): a banner's events.
 */
package com.meizu.ads.banner;

public interface BannerAdListener {
    void onAdLoaded();

    void onAdShow();

    void onAdError(int code, String message);

    void onAdClicked();

    void onAdClosed();

    void onNoAd(int code, String message);
}
