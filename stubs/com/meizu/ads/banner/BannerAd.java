/*
 * Part of the ad SDK stand-in (the SDK can't be had here): a banner, shown as a placeholder in the
 * container it is given.
 */
package com.meizu.ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.ads.AdSlot;
import com.meizu.ads.PlaceholderAd;

public class BannerAd extends PlaceholderAd {
    private final Activity activity;
    private final ViewGroup container;
    private final BannerAdListener listener;

    public BannerAd(Activity activity, ViewGroup container, AdSlot adSlot, BannerAdListener listener) {
        super(adSlot.getBlockId());
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    public void showAd() {
        View view = show(activity, "Banner ad", 0xFF1565C0);
        if (view != null) {
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
