/*
 * Routes the host's ad calls to a list of adapters. init parses the config JSON, then loads each
 * listed adapter class so it can add itself through addAdapter, then calls initAd on every
 * registered adapter. initAd reads getConfig, so the config must be in place before that last
 * loop. Each later show, hide, readiness and destroy call goes to the first adapter whose isOut is
 * false, in registration order. When no adapter is registered, or every one is out, the call does
 * nothing and isVideoReady reports false.
 */
package com.ixdaro.ad;

import android.app.Activity;
import android.util.Log;

import com.ixdaro.ad.adapter.AdBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Unity host's entry to the ads: it hands each call to the first registered adapter that is
 * not out.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Loading an adapter class runs its static block, which registers it here.
     */
    private static final String[] ADAPTER_CLASSES = {
            "com.ixdaro.ad.adapter.MeizuAdapter"
    };
    private static final AdManager sInstance = new AdManager();

    /**
     * Kept in registration order. addAdapter does not check for duplicates, so an adapter added
     * twice is in the list twice and gets initAd twice.
     */
    private final List<AdBaseAdapter> adapters = new ArrayList<>();
    /**
     * Starts as an empty object, so getConfig never returns null. When init's text fails to parse,
     * the previous value stays, which is this empty object on a first call.
     */
    private JSONObject config = new JSONObject();

    public interface AdCallBack {
        void onStart(JSONObject data);

        void onClick(JSONObject data);

        void onFinish(JSONObject data);
    }

    public static AdManager ins() {
        return sInstance;
    }

    public void addAdapter(AdBaseAdapter adapter) {
        adapters.add(adapter);
    }

    /**
     * The config given to init: "debug", and each adapter's keys under its adName().
     */
    public JSONObject getConfig() {
        return config;
    }

    public void init(Activity activity, String configJson) {
        try {
            config = new JSONObject(configJson);
        } catch (JSONException e) {
            Log.e(TAG, "Config is not JSON: " + e.getMessage());
        }
        // The classes are loaded before the initAd loop so that adapters registered by their
        // static blocks are already in the list. A second init does not register them again,
        // because a class's static block runs only once. A missing class is only logged.
        for (String className : ADAPTER_CLASSES) {
            try {
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "No adapter " + className);
            }
        }
        for (AdBaseAdapter adapter : adapters) {
            adapter.initAd(activity);
        }
    }

    /**
     * An earlier adapter takes every call until it reports out; later adapters are reached only
     * after that. Returns null when no adapter qualifies.
     */
    private AdBaseAdapter adapter() {
        for (AdBaseAdapter adapter : adapters) {
            if (!adapter.isOut()) {
                return adapter;
            }
        }
        return null;
    }

    public void showBanner(AdCallBack callBack) {
        AdBaseAdapter adapter = adapter();
        if (adapter != null) adapter.showBanner(callBack);
    }

    public void hideBanner() {
        AdBaseAdapter adapter = adapter();
        if (adapter != null) adapter.hideBanner();
    }

    public void showInter(AdCallBack callBack) {
        AdBaseAdapter adapter = adapter();
        if (adapter != null) adapter.showInter(callBack);
    }

    /**
     * Gives false, rather than throwing, when no adapter is available.
     */
    public boolean isVideoReady() {
        AdBaseAdapter adapter = adapter();
        return adapter != null && adapter.isVideoReady();
    }

    public void showVideo(AdCallBack callBack) {
        AdBaseAdapter adapter = adapter();
        if (adapter != null) adapter.showVideo(callBack);
    }

    /**
     * Only the adapter chosen now is destroyed; adapters that are out are not told.
     */
    public void onDestroy() {
        AdBaseAdapter adapter = adapter();
        if (adapter != null) adapter.onDestroy();
    }
}
