/*
 * Stand-in for the ad SDK's entry class, which can't be had here: a plain replacement that lets
 * the project's code run. It keeps the app context and the appId; its ads are plain placeholders
 * (PlaceholderAd).
 */
package com.meizu.ads;

import android.content.Context;
import android.util.Log;

import com.meizu.comm.core.AdConstants;

public final class AdSDK {
    static volatile String appId;

    private AdSDK() {
    }

    public interface InitCallback {
        void onSuccess();

        void onError(int code, String message);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    /**
     * Keeps the application context and the appId; answers at once.
     */
    public static void init(Context context, String appId, InitCallback callback) {
        AdConstants.appContext = context.getApplicationContext();
        AdSDK.appId = appId;
        if (appId == null || appId.isEmpty()) {
            callback.onError(1001, "appId is empty");
        } else {
            callback.onSuccess();
        }
    }

    /**
     * The app exits: the SDK is no longer inited, so ads load no more.
     */
    public static void onAppExit() {
        Log.i("AdSDK", "onAppExit");
        appId = null;
    }
}
