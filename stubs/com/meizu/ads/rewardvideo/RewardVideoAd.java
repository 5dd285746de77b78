/*
 * Part of the ad SDK stand-in (the SDK can't be had here): a rewarded video, shown as a
 * full-screen placeholder; its close counts as watched to the end.
 */
package com.meizu.ads.rewardvideo;

import android.app.Activity;

import com.meizu.ads.PlaceholderAd;

public class RewardVideoAd extends PlaceholderAd {
    private final Activity activity;
    private final RewardVideoAdListener listener;

    public RewardVideoAd(Activity activity, String blockId, RewardVideoAdListener listener) {
        super(blockId);
        this.activity = activity;
        this.listener = listener;
    }

    public void showAd() {
        if (showFullScreen(activity, "Rewarded video ad", 0xFF6A1B9A)) {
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
        listener.onAdClosed(true);
    }
}
