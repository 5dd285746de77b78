/*
 * Connects the Meizu ad SDK to the app's AdManager for splash, banner, interstitial and rewarded
 * video ads. initAd starts the SDK, and only its success callback loads the splash ad. Each other
 * ad type keeps a loading/ready flag pair, inherited from AdBaseAdapter, that its load method sets
 * and its SDK listener clears. A show call either shows a loaded ad or starts a load. Banner and
 * video state lives in shared fields, so show, load and listener callbacks all read and write the
 * same flags.
 */
package com.ixdaro.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.ads.AdSDK;
import com.meizu.ads.AdSlot;
import com.meizu.ads.banner.BannerAd;
import com.meizu.ads.banner.BannerAdListener;
import com.meizu.ads.interstitial.InterstitialAd;
import com.meizu.ads.interstitial.InterstitialAdListener;
import com.meizu.ads.nativead2.ExpressNativeAd;
import com.meizu.ads.rewardvideo.RewardVideoAd;
import com.meizu.ads.rewardvideo.RewardVideoAdListener;
import com.meizu.ads.splash.SplashAd;
import com.meizu.ads.splash.SplashAdListener;
import com.unity3d.player.UnityPlayer;
import com.ixdaro.NativeUtil;
import com.ixdaro.ad.AdManager;

import org.json.JSONObject;

public class MeizuAdapter extends AdBaseAdapter {

    static {
        // Registers one instance with AdManager when the class is initialized, so nothing else
        // needs to construct the adapter.
        AdManager.ins().addAdapter(new MeizuAdapter());
    }

    private static final String TAG = "Meizu";

    private BannerAd mBannerAd;
    /**
     * Container handed to every BannerAd; created once, hidden, and then reused by each later
     * load.
     */
    private FrameLayout mBannerView;

    private InterstitialAd mInterstitialAd;

    private RewardVideoAd mRewardVideoAd;

    private ExpressNativeAd mNativeAd;
    private ViewGroup mNativeView;

    @Override
    public void initAd(final Activity activity) {
        super.initAd(activity);

        if (isDebug) Log.i("AdManager", "[" + TAG + "] Init Ad - " + mConfigValue.toString());

        // 初始化
        if (mConfigValue.appId != null && !mConfigValue.appId.isEmpty()) {
            // The SDK is started only when an appId is configured; with a null or empty appId
            // nothing is initialized and the splash ad is never requested from here.
            AdSDK.init(activity, mConfigValue.appId, new AdSDK.InitCallback() {
                @Override
                public void onSuccess() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - Init] onSuccess");
                    // 加载开屏
                    loadSplashAds();
                }

                @Override
                public void onError(int code, String message) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - Init] onError Code:" + code + " Msg:" + message);
                }
            });
        }
    }

    /* Banner 横幅广告 */
    @Override
    public void showBanner(AdManager.AdCallBack callBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showBanner");

        isTryShowBanner = true;
        adBannerCallBack = callBack;
        // Shows only when a container, an ad object and the ready flag all exist. Otherwise it
        // loads, and onAdLoaded calls back here because isTryShowBanner is still true.
        if (mBannerView != null && mBannerAd != null && isBannerReady) {
            // 从 FrameLayout 容器中分离当前 bannerView，防止重复添加
            NativeUtil.removeSelfFromParent(mBannerView);
            mBannerAd.showAd();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full-width banner pinned to the bottom of the activity's content.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            mActivity.addContentView(mBannerView, layoutParams);
            mBannerView.setVisibility(View.VISIBLE);
            if (adBannerCallBack != null) {
                adBannerCallBack.onStart(new JSONObject());
            }
        } else {
            // 加载 Banner
            loadBannerAds();
        }
    }
    @Override
    public void hideBanner() {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] hideBanner");

        // Clearing this stops a pending or later onAdLoaded from showing the banner again.
        isTryShowBanner = false;
        if (mBannerView != null && mBannerView.getVisibility() == View.VISIBLE) {
            // Clears the ad content before detaching, then preloads a fresh banner so the next
            // showBanner can display at once.
            mBannerView.removeAllViews();
            NativeUtil.removeSelfFromParent(mBannerView);
            mBannerView.setVisibility(View.GONE);

            // 加载 Banner
            loadBannerAds();
        }
    }

    @Override
    public void loadBannerAds() {
        // The guard is released only in onAdLoaded, onAdError or onNoAd, so a load whose callback
        // never arrives blocks further banner loads.
        if (isBannerLoading) return;

        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadBannerAds");

        // 加载 Banner
        if (mConfigValue.bannerKey != null && !mConfigValue.bannerKey.isEmpty()) {
            if (mBannerView == null) {
                mBannerView = new FrameLayout(mActivity);
                mBannerView.setVisibility(View.GONE);
            }

            AdSlot adSlot = new AdSlot.Builder()
                    .setBlockId(mConfigValue.bannerKey)
                    .setInterval(30)
                    .build();

            // Each load builds a new BannerAd on the same container and replaces the previous
            // reference.
            mBannerAd = new BannerAd(mActivity, mBannerView, adSlot, new BannerAdListener() {
                @Override
                public void onAdLoaded() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdLoaded");
                    isBannerReady = true;
                    isBannerLoading = false;
                    // The visibility check keeps an already shown banner from being added to the
                    // content again.
                    if (isTryShowBanner && mBannerView.getVisibility() != View.VISIBLE)
                        showBanner(adBannerCallBack);
                }

                @Override
                public void onAdShow() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdShow");
                }

                @Override
                public void onAdError(int code, String message) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdError Code:" + code + " Msg:" + message);
                    isBannerReady = false;
                    isBannerLoading = false;
                }

                @Override
                public void onAdClicked() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdClosed");
                    // isTryShowBanner is left unchanged. While it stays true, the reload's
                    // onAdLoaded finds the container GONE and shows the new banner.
                    mBannerView.setVisibility(View.GONE);
                    loadBannerAds();
                }

                @Override
                public void onNoAd(int code, String message) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onNoAd Code:" + code + " Msg:" + message);
                    isBannerReady = false;
                    isBannerLoading = false;
                }
            });
            // Flags are set before loadAd so a result callback overwrites them rather than the
            // other way round.
            isBannerReady = false;
            isBannerLoading = true;
            mBannerAd.loadAd();
        }
    }

    /* Inter 插屏广告 */
    @Override
    public void showInter(AdManager.AdCallBack callBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showInter");

        adInterCallBack = callBack;
        // Readiness comes from the SDK's isReady, not isInterReady. When no ad is ready, the load
        // started here does not show the ad on arrival; showInter must be called again.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            mInterstitialAd.showAd();
        } else {
            loadInterAds();
        }
    }

    @Override
    public void loadInterAds() {
        if (isInterLoading) return;

        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadInterAds");

        // 加载 Inter
        if (mConfigValue.interKey != null && !mConfigValue.interKey.isEmpty()) {
            mInterstitialAd = new InterstitialAd(mActivity, mConfigValue.interKey, new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdLoaded");
                    isInterReady = true;
                    isInterLoading = false;
                }

                @Override
                public void onAdShow() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdShow");
                    if (adInterCallBack != null) {
                        adInterCallBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void onAdClicked() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdClicked");
                    if (adInterCallBack != null) {
                        adInterCallBack.onClick(new JSONObject());
                    }
                }

                @Override
                public void onAdClosed() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdClosed");
                    if (adInterCallBack != null) {
                        adInterCallBack.onFinish(new JSONObject());
                        // Dropping the callback keeps events from the next interstitial away from
                        // a caller that already got onFinish; a new ad is then preloaded.
                        adInterCallBack = null;
                    }
                    loadInterAds();
                }

                @Override
                public void onAdError(int code, String message) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdError Code:" + code + " Msg:" + message);
                    isInterReady = false;
                    isInterLoading = false;
                }

                @Override
                public void onNoAd(int code, String message) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onNoAd Code:" + code + " Msg:" + message);
                    isInterReady = false;
                    isInterLoading = false;
                }
            });
            isInterReady = false;
            isInterLoading = true;
            mInterstitialAd.loadAd();
        }
    }

    /* Video 激励视频 广告 */
    @Override
    public boolean isVideoReady() {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] isVideoReady:" + isVideoReady);

        // Calling this has a side effect: it starts a load when there is no ad object, or when the
        // ad is neither ready nor loading. The first call therefore returns false, and a later
        // call returns true once onAdLoaded has run.
        if (mRewardVideoAd == null || (!isVideoReady && !isVideoLoading)) loadRewardAds();

        return isVideoReady;
    }
    @Override
    public void showVideo(AdManager.AdCallBack callBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showVideo");

        adVideoCallBack = callBack;
        // Readiness here is the SDK's isReady. If an ad object exists but is not ready, the same
        // object and its listener are reloaded instead of building a new one.
        if (mRewardVideoAd != null) {
            if (mRewardVideoAd.isReady()) {
                // Reset before showing so a previous video's result cannot leak into this one's
                // Status.
                isVideoPlayFinish = false;
                mRewardVideoAd.showAd();
            } else {
                isVideoReady = false;
                isVideoLoading = true;
                mRewardVideoAd.loadAd();
            }
        } else {
            // 加载 Video
            loadRewardAds();
        }
    }

    @Override
    public void loadRewardAds() {
        if (isVideoLoading) return;

        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadRewardAds");

        // 加载 Reward
        if (mConfigValue.videoKey != null && !mConfigValue.videoKey.isEmpty()) {
            mRewardVideoAd = new RewardVideoAd(mActivity, mConfigValue.videoKey, new RewardVideoAdListener() {
                @Override
                public void onAdLoaded() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdLoaded");
                    isVideoReady = true;
                    isVideoLoading = false;
                }

                @Override
                public void onAdShow() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdShow");
                    isVideoPlayFinish = false;
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void onAdClicked() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdClicked");
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onClick(new JSONObject());
                    }
                }

                @Override
                public void onAdClosed(boolean finished) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdClosed");
                    // The reported Status is the SDK's finished argument, so a video closed
                    // before its end reports false.
                    isVideoPlayFinish = finished;
                    if (adVideoCallBack != null) {
                        JSONObject data = new JSONObject();
                        try {
                            // JSONObject.put declares a checked JSONException, so it must be
                            // caught even for a boolean value.
                            data.put("Status", isVideoPlayFinish);
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                        adVideoCallBack.onFinish(data);
                        // Cleared after onFinish so each caller gets at most one finish from this
                        // listener.
                        adVideoCallBack = null;
                    }

                    // 加载 Video
                    loadRewardAds();
                }

                @Override
                public void onAdError(int code, String message) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdError Code:" + code + " Msg:" + message);
                    isVideoReady = false;
                    isVideoLoading = false;
                }

                @Override
                public void onNoAd(int code, String message) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onNoAd Code:" + code + " Msg:" + message);
                    isVideoReady = false;
                    isVideoLoading = false;
                }

            });
            isVideoReady = false;
            isVideoLoading = true;
            mRewardVideoAd.loadAd();
        }
    }

    @Override
    public void loadSplashAds() {
        // TextUtils.isEmpty covers both a null and an empty key.
        if (TextUtils.isEmpty(mConfigValue.splashKey)) return;

        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadSplashAds");

        // A full-screen container is added over the current content. It stays there until the
        // listener removes it on error or close.
        FrameLayout splashContainer = new FrameLayout(mActivity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mActivity.addContentView(splashContainer, layoutParams);

        SplashAdListener splashAdListener = new SplashAdListener() {
            @Override
            public void onAdLoaded() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - SplashAd] onAdLoaded");
            }

            @Override
            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - SplashAd] onAdShow");
            }

            @Override
            public void onAdError(int code, String message) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - SplashAd] onAdError");
                removeSplashView();
            }

            @Override
            public void onAdClosed(int i) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - SplashAd] onAdClosed");
                removeSplashView();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onTick(long l) {

            }
        };

        // 构造SplashAd
        new SplashAd(UnityPlayer.currentActivity, splashContainer, mConfigValue.splashKey, splashAdListener);
    }

    /**
     * Detaches every child of the activity's content view except the UnityPlayer. This also
     * removes the banner container if it is attached at that moment.
     */
    private void removeSplashView() {
        FrameLayout container = UnityPlayer.currentActivity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // Iterates backwards because each removal shifts the indexes of the children after it.
        for (int i = container.getChildCount() - 1; i >= 0; --i) {
            View child = container.getChildAt(i);
            if (!(child instanceof UnityPlayer)) {
                NativeUtil.removeSelfFromParent(child);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The only cleanup step is the SDK's exit call; the ad objects held in fields are not
        // touched here.
        AdSDK.onAppExit();
    }

    @Override
    public boolean isOut() {
        // Always false for this adapter.
        return false;
    }

    @Override
    public String adName() {
        // Returns the same value that prefixes this adapter's log lines.
        return TAG;
    }

}
