/*
 * Runs the host's calls to AdManager in order and prints each callback, the content view's
 * children and the SDK's log lines, for reading rather than asserting. It inits with a config
 * lacking interKey and asks for an interstitial, re-inits with every key and closes the splash,
 * then shows and hides a banner. It asks twice for an interstitial, first to load it and then to
 * show it, and closes it. Last it checks video readiness before and after idling, shows and closes
 * the video, and calls onDestroy.
 */
package com.ixdaro.ad;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example, not a test: the Unity host's calls to AdManager, with the ad SDK stand-in's placeholder
 * ads; a click on an ad's "Close" button plays the user's part.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsExample {
    private Activity activity;

    /**
     * Returns a callback that prints each event with the given name and its JSON data, so output
     * from different ads can be told apart.
     */
    static AdManager.AdCallBack printing(final String name) {
        return new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject data) {
                System.out.println(name + " onStart " + data);
            }

            @Override
            public void onClick(JSONObject data) {
                System.out.println(name + " onClick " + data);
            }

            @Override
            public void onFinish(JSONObject data) {
                System.out.println(name + " onFinish " + data);
            }
        };
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private void printContent(String when) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content().getChildCount(); i++) {
            View child = content().getChildAt(i);
            sb.append(' ').append(child.getClass().getSimpleName());
            if (child.getLayoutParams() instanceof android.widget.FrameLayout.LayoutParams) {
                int gravity = ((android.widget.FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
                // Gravity is printed only when positive; the banner's BOTTOM | CENTER, for
                // example, prints as 0x51.
                if (gravity > 0) sb.append("(gravity=0x").append(Integer.toHexString(gravity)).append(')');
            }
        }
        System.out.println("content " + when + ":" + sb);
    }

    /** Clicks the "Close" button of the newest ad on screen. */
    private void clickClose() {
        ViewGroup ad = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        while (ad.getChildCount() == 1) ad = (ViewGroup) ad.getChildAt(0);
        ad.getChildAt(1).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        // Sends the SDK's log lines to standard output, so they interleave with the printed
        // callbacks.
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new UnityPlayer(activity));
        UnityPlayer.currentActivity = activity;

        System.out.println("---- init with a config that has no interKey ----");
        // This config has no interKey, so the showInter right after it runs with no interstitial
        // key.
        AdManager.ins().init(activity, "{\"debug\":true,\"Meizu\":{\"appId\":\"app-1\"}}");
        AdManager.ins().showInter(printing("inter without a key"));
        idle();

        System.out.println("---- init ----");
        // Re-inits the same singleton, this time with a key for every ad type, including the
        // splash.
        AdManager.ins().init(activity, "{\"debug\":true,\"Meizu\":{\"appId\":\"app-1\",\"bannerKey\":\"banner-1\","
                + "\"interKey\":\"inter-1\",\"videoKey\":\"video-1\",\"splashKey\":\"splash-1\"}}");
        idle();
        printContent("with the splash");
        clickClose();
        printContent("after the splash closed");

        System.out.println("---- banner ----");
        AdManager.ins().showBanner(printing("banner"));
        idle();
        printContent("with the banner");
        AdManager.ins().hideBanner();
        idle();
        printContent("after hideBanner");

        System.out.println("---- interstitial ----");
        // The first showInter only starts the load; the idle lets it complete, and the second call
        // shows the ad.
        AdManager.ins().showInter(printing("inter"));
        idle();
        AdManager.ins().showInter(printing("inter"));
        clickClose();

        System.out.println("---- video ----");
        // Printed before and after idling: the first call starts the video load and the second
        // sees its result.
        System.out.println("isVideoReady: " + AdManager.ins().isVideoReady());
        idle();
        System.out.println("isVideoReady: " + AdManager.ins().isVideoReady());
        AdManager.ins().showVideo(printing("video"));
        clickClose();

        System.out.println("---- onDestroy ----");
        AdManager.ins().onDestroy();
        System.out.println("done");
    }
}
