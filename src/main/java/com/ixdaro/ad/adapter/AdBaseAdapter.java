/*
 * Base for one ad network's adapter. initAd stores the activity, the debug flag and a ConfigValue
 * built from AdManager's parsed config, so AdManager.init must have set that config before initAd
 * runs. Subclasses implement the show, hide, load and destroy calls. They keep each format's state
 * in the protected flags and callbacks declared here. isOut decides whether AdManager sends calls
 * to this adapter at all.
 */
package com.ixdaro.ad.adapter;

import android.app.Activity;

import com.ixdaro.ad.AdManager;

import org.json.JSONObject;

/**
 * One ad network's adapter: its keys, its load and show state, and the calls AdManager hands on.
 */
public abstract class AdBaseAdapter {

    /**
     * The adapter's keys, read from the config under its adName().
     */
    public static class ConfigValue {
        public String appId;
        public String bannerKey;
        public String interKey;
        public String videoKey;
        public String splashKey;

        /**
         * optString is given null as its fallback, so each absent key stays null. An empty JSON
         * object therefore gives all five fields as null.
         */
        ConfigValue(JSONObject json) {
            appId = json.optString("appId", null);
            bannerKey = json.optString("bannerKey", null);
            interKey = json.optString("interKey", null);
            videoKey = json.optString("videoKey", null);
            splashKey = json.optString("splashKey", null);
        }

        @Override
        public String toString() {
            return "ConfigValue{appId=" + appId + ", bannerKey=" + bannerKey + ", interKey=" + interKey
                    + ", videoKey=" + videoKey + ", splashKey=" + splashKey + '}';
        }
    }

    protected Activity mActivity;
    protected boolean isDebug;
    protected ConfigValue mConfigValue;

    protected boolean isTryShowBanner;
    protected boolean isBannerReady;
    protected boolean isBannerLoading;
    protected AdManager.AdCallBack adBannerCallBack;

    protected boolean isInterReady;
    protected boolean isInterLoading;
    protected AdManager.AdCallBack adInterCallBack;

    protected boolean isVideoReady;
    protected boolean isVideoLoading;
    protected boolean isVideoPlayFinish;
    protected AdManager.AdCallBack adVideoCallBack;

    /**
     * Keeps the activity, the debug flag and this adapter's keys.
     */
    public void initAd(Activity activity) {
        mActivity = activity;
        JSONObject config = AdManager.ins().getConfig();
        // An absent "debug" entry gives false.
        isDebug = config.optBoolean("debug");
        // optJSONObject gives null when the entry is missing or is not an object. In that case an
        // empty object is used, so mConfigValue is never null after initAd.
        JSONObject keys = config.optJSONObject(adName());
        mConfigValue = new ConfigValue(keys != null ? keys : new JSONObject());
    }

    public abstract void showBanner(AdManager.AdCallBack callBack);

    public abstract void hideBanner();

    public abstract void loadBannerAds();

    public abstract void showInter(AdManager.AdCallBack callBack);

    public abstract void loadInterAds();

    public abstract boolean isVideoReady();

    public abstract void showVideo(AdManager.AdCallBack callBack);

    public abstract void loadRewardAds();

    public abstract void loadSplashAds();

    public abstract void onDestroy();

    /**
     * An adapter that is out gets no calls from AdManager.
     */
    public abstract boolean isOut();

    public abstract String adName();
}
