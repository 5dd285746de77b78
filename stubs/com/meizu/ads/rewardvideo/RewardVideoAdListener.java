/*
 * Part of the ad SDK stand-in (the SDK can't be had here): a rewarded video's events.
 */
package com.meizu.ads.rewardvideo;

public interface RewardVideoAdListener {
    void onAdLoaded();

    void onAdShow();

    void onAdClicked();

    void onAdClosed(boolean finished);

    void onAdError(int code, String message);

    void onNoAd(int code, String message);
}
