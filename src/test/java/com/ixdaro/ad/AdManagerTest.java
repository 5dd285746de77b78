/*
 * Drives AdManager end to end under Robolectric, on a real Activity whose content view starts as a
 * single UnityPlayer. Each test inits the singleton with a JSON config, calls the show, hide or
 * readiness methods, then idles the main looper so posted work runs. It then checks the content
 * view's children, the events an Events callback recorded, and how many log lines ended with a
 * given load call. setUp swaps in a fresh MeizuAdapter by reflection, and newestAd plus close play
 * the user's part of closing an ad.
 */
package com.ixdaro.ad;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdaro.ad.adapter.AdBaseAdapter;
import com.ixdaro.ad.adapter.MeizuAdapter;
import com.meizu.ads.rewardvideo.RewardVideoAd;
import com.meizu.ads.rewardvideo.RewardVideoAdListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * ALL_KEYS carries a splashKey, so init also puts a splash on screen; NO_SPLASH at the next
     * constant leaves it out, so after init the content view holds only Unity.
     */
    private static final String ALL_KEYS = "{\"debug\":true,\"Meizu\":{\"appId\":\"app-1\",\"bannerKey\":\"b-1\","
            + "\"interKey\":\"i-1\",\"videoKey\":\"v-1\",\"splashKey\":\"s-1\"}}";
    private static final String NO_SPLASH = "{\"debug\":true,\"Meizu\":{\"appId\":\"app-1\",\"bannerKey\":\"b-1\","
            + "\"interKey\":\"i-1\",\"videoKey\":\"v-1\"}}";
    private Activity activity;
    private MeizuAdapter adapter;
    /**
     * The process-wide singleton; setUp resets only its adapter slot, so any other state it keeps
     * carries over from test to test.
     */
    private final AdManager ads = AdManager.ins();

    /** Records the events a callback gets, as "start", "click" or "finish {json}". */
    static class Events implements AdManager.AdCallBack {
        final List<String> got = new ArrayList<>();

        @Override
        public void onStart(JSONObject data) {
            got.add("start");
        }

        @Override
        public void onClick(JSONObject data) {
            got.add("click");
        }

        @Override
        public void onFinish(JSONObject data) {
            got.add("finish " + data);
        }
    }

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new UnityPlayer(activity));
        UnityPlayer.currentActivity = activity;
        ShadowLog.clear();
        // The adapter registered itself once; each test gets a fresh one, as a new process would.
        Class.forName("com.ixdaro.ad.adapter.MeizuAdapter");
        // Reads AdManager's private adapters list; asserting exactly one entry fails setUp early
        // if the class load registered none or several, before slot 0 is replaced.
        Field field = AdManager.class.getDeclaredField("adapters");
        field.setAccessible(true);
        List<AdBaseAdapter> adapters = (List<AdBaseAdapter>) field.get(ads);
        assertEquals(1, adapters.size());
        adapter = new MeizuAdapter();
        // set rather than add, so the list stays at one adapter however many tests ran before.
        adapters.set(0, adapter);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private static void idle() {
        // Runs every task queued on the main looper; ads posted by the show calls appear only
        // after this, which is why tests idle before looking at the view tree.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The placeholder of the newest ad on screen: its body, then its "Close" button. */
    private ViewGroup newestAd() {
        // Starts at the last child of the content view and goes down while a group has exactly one
        // child, stopping at a group of two: body at index 0, Close at index 1. Each single child
        // on the way must be a ViewGroup or the cast fails.
        ViewGroup ad = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        while (ad.getChildCount() == 1) ad = (ViewGroup) ad.getChildAt(0);
        return ad;
    }

    private void close(ViewGroup ad) {
        // Clicks the Close button, then idles so the removal and any reload posted by the close
        // have run before the test asserts.
        ad.getChildAt(1).performClick();
        idle();
    }

    private static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches on the end of the message, so a log line counts whatever prefix the adapter
            // puts before the method name.
            if (item.msg.endsWith(text)) count++;
        }
        return count;
    }

    @Test
    public void initShowsTheSplashAndTakesItOffOnClose() {
        ads.init(activity, ALL_KEYS);
        idle();
        // Two children: the UnityPlayer plus the splash added by init.
        assertEquals(2, content().getChildCount());

        close(newestAd());

        assertEquals(1, content().getChildCount());
        // Only the UnityPlayer is left once the splash is closed.
        assertTrue(content().getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void bannerShowsAtTheBottomHidesAndReloadsAfterClose() {
        ads.init(activity, NO_SPLASH);
        Events events = new Events();
        ads.showBanner(events);
        idle();

        // Child 1 is the banner container, added after the UnityPlayer at index 0.
        View banner = content().getChildAt(1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, params.gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, events.got.size());

        close(newestAd());
        // Closing the banner starts a second banner load, so the count goes from 1 to 2 while the
        // container stays visible and a second event is recorded.
        assertEquals(2, logged("loadBannerAds"));
        assertEquals(2, events.got.size());
        assertEquals(View.VISIBLE, banner.getVisibility());

        ads.hideBanner();
        // hideBanner takes the container off the content view and loads again, bringing the load
        // count to 3.
        assertEquals(1, content().getChildCount());
        assertEquals(3, logged("loadBannerAds"));

        ads.showBanner(events);
        idle();
        // The reshown banner reuses the same container object, which now holds one child, and adds
        // a third event.
        assertEquals(1, ((ViewGroup) banner).getChildCount());
        assertEquals(3, events.got.size());
    }

    @Test
    public void interstitialShowsWhenReadyAndPreloadsAfterClose() {
        ads.init(activity, NO_SPLASH);
        Events events = new Events();
        ads.showInter(events);
        idle();
        // The first showInter only starts a load; nothing is ready yet, so no callback fires even
        // after idling.
        assertTrue(events.got.isEmpty());

        ads.showInter(events);
        // No idle before this: the second showInter finds the loaded ad and puts it on screen
        // during the call itself.
        ViewGroup ad = newestAd();
        ((View) ad).performClick();
        close(ad);

        assertEquals("[start, click, finish {}]", events.got.toString());
        assertEquals(1, content().getChildCount());
        // Closing the interstitial preloads the next one, giving a second loadInterAds log.
        assertEquals(2, logged("loadInterAds"));
    }

    @Test
    public void videoReadinessDrivesLoadingAndFinishReportsStatus() {
        ads.init(activity, NO_SPLASH);
        // The first isVideoReady answers false and starts a load; after idling the same call
        // answers true.
        assertFalse(ads.isVideoReady());
        idle();
        assertTrue(ads.isVideoReady());

        Events events = new Events();
        ads.showVideo(events);
        close(newestAd());

        // Closing through the Close button reports Status true to onFinish.
        assertEquals("[start, finish {\"Status\":true}]", events.got.toString());
        assertTrue(ads.isVideoReady());
        // Two loads in all: the one isVideoReady started and the reload run during close's idle,
        // which is why the video is ready again.
        assertEquals(2, logged("loadRewardAds"));
    }

    @Test
    public void videoClosedBeforeItsEndReportsStatusFalse() throws Exception {
        ads.init(activity, NO_SPLASH);
        ads.isVideoReady();
        idle();
        Events events = new Events();
        ads.showVideo(events);

        // Reaches the adapter's reward ad and its listener by reflection, because only a direct
        // onAdClosed(false) call models a video closed before its end; a Close click reports true.
        Field ad = MeizuAdapter.class.getDeclaredField("mRewardVideoAd");
        ad.setAccessible(true);
        Field listener = RewardVideoAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((RewardVideoAdListener) listener.get(ad.get(adapter))).onAdClosed(false);

        assertEquals("[start, finish {\"Status\":false}]", events.got.toString());
    }

    @Test
    public void onDestroySignalsAppExit() {
        ads.init(activity, NO_SPLASH);
        ads.onDestroy();

        // onDestroy logs onAppExit exactly once.
        assertEquals(1, logged("onAppExit"));
    }

    @Test
    public void noSecondLoadWhileOneIsInFlight() {
        ads.init(activity, NO_SPLASH);
        // Two rounds of requests before any idle; only one interstitial and one video load may be
        // logged, since each second request finds a load still pending.
        for (int i = 0; i < 2; i++) {
            ads.showInter(new Events());
            ads.isVideoReady();
        }
        idle();

        assertEquals(1, logged("loadInterAds"));
        assertEquals(1, logged("loadRewardAds"));
    }

    @Test
    public void hideBannerActsOnlyOnAVisibleBanner() {
        ads.init(activity, NO_SPLASH);
        ads.hideBanner();
        // With no banner shown, hideBanner does nothing, not even a load.
        assertEquals(0, logged("loadBannerAds"));

        Events events = new Events();
        ads.showBanner(events);
        // Hiding before the idle cancels the banner: one load is logged, nothing stays on screen
        // and the callback gets no events.
        ads.hideBanner();
        idle();

        assertEquals(1, logged("loadBannerAds"));
        assertEquals(1, content().getChildCount());
        assertTrue(events.got.isEmpty());
    }

    @Test
    public void showVideoOnANotReadyAdReloadsTheSameAd() {
        ads.init(activity, NO_SPLASH);
        ads.isVideoReady();
        ads.onDestroy();
        idle();
        // onDestroy before idling makes the pending video load fail, and the adapter logs that
        // error once.
        assertEquals(1, logged("onAdError Code:4001 Msg:AdSDK is not inited."));

        ads.init(activity, NO_SPLASH);
        // After re-init, showVideo on an ad that is not ready gets it loaded again; once idled the
        // video is ready and the test still expects a single loadRewardAds log in all.
        ads.showVideo(new Events());
        idle();

        assertTrue(ads.isVideoReady());
        assertEquals(1, logged("loadRewardAds"));
    }

    @Test
    public void callbacksAreDroppedAfterFinish() {
        ads.init(activity, NO_SPLASH);
        Events events = new Events();
        ads.showInter(events);
        idle();
        ads.showInter(events);
        ViewGroup ad = newestAd();
        close(ad);

        ((View) ad).performClick();

        assertEquals("[start, finish {}]", events.got.toString());
    }

    @Test
    public void closingTheSplashTakesOffEveryChildButUnity() {
        ads.init(activity, ALL_KEYS);
        // The splash is taken before the banner is added, since afterwards it is no longer the
        // newest child.
        ViewGroup splash = (ViewGroup) content().getChildAt(1);
        ads.showBanner(new Events());
        idle();
        assertEquals(3, content().getChildCount());

        // Closing the splash's ad removes the banner too, leaving only the UnityPlayer.
        close((ViewGroup) splash.getChildAt(0));

        assertEquals(1, content().getChildCount());
    }
}
