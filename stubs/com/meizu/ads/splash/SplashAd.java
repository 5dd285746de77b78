/*
 * Part of the ad SDK stand-in (the SDK can't be had here): a splash ad, loaded as it is built and
 * shown as a placeholder in the container it is given once loaded.
 */
package com.meizu.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.ads.PlaceholderAd;

public class SplashAd extends PlaceholderAd {
    /**
     * The type onAdClosed gets when the user closed the splash.
     */
    public static final int CLOSE_BY_USER = 1;
    private final Activity activity;
    private final ViewGroup container;
    private final SplashAdListener listener;

    public SplashAd(Activity activity, ViewGroup container, String blockId, SplashAdListener listener) {
        super(blockId);
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        loadAd();
    }

    @Override
    protected void onLoaded() {
        listener.onAdLoaded();
        View view = show(activity, "Splash ad", 0xFFEF6C00);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onAdShow();
    }

    @Override
    protected void onError(int code, String message) {
        listener.onAdError(code, message);
    }

    @Override
    protected void onNoAd(int code, String message) {
        listener.onAdError(code, message);
    }

    @Override
    protected void onClicked() {
        listener.onAdClicked();
    }

    @Override
    protected void onClosed() {
        listener.onAdClosed(CLOSE_BY_USER);
    }
}
