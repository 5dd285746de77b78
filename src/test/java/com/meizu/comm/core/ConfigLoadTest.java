/*
 * Checks ConfigManager and ExpressNativeAdConfigProcessor against a local AdServer. Each test
 * scripts a code, message and data answer per ad type, runs loads through Answer, then checks the
 * answer, how many config requests the server counted, the manager's in-memory config and
 * ConfigCache under the keys below. setUp clears types 1 to 5 from the manager, so no test starts
 * with an earlier test's config. Several state changes happen after the callback, so tests poll
 * with waitFor before asserting on them.
 */
package com.meizu.comm.core;

import com.meizu.ads.AdSDK;
import com.meizu.ads.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoadTest {
    private static final String DATA = "{\"blockConfigList\":[{\"blockId\":\"b-1\"}]}";
    /**
     * ConfigCache keys that tests read directly: SPLASH with type 1, INSERT with type 2, VIDEO
     * with type 3.
     */
    private static final String SPLASH = "__aggregation_splash_ad_config__";
    private static final String INSERT = "__aggregation_insert_ad_config__";
    private static final String VIDEO = "__aggregation_video_ad_config__";
    private static final String DATA_2 = "{\"blockConfigList\":[{\"blockId\":\"b-2\"}]}";
    private AdServer server;
    private final ConfigManager manager = ConfigManager.getInstance();

    /** Waits for the one answer of a load. */
    static class Answer implements ConfigCallback<AdConfig> {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Counts answers, so a test can prove a load called back only once.
         */
        final AtomicInteger calls = new AtomicInteger();
        AdConfig config;
        int code;

        @Override
        public void onLoadSuccess(AdConfig result) {
            config = result;
            calls.incrementAndGet();
            done.countDown();
        }

        @Override
        public void onLoadFailed(int errorCode, String errorMsg) {
            code = errorCode;
            calls.incrementAndGet();
            done.countDown();
        }

        Answer await() throws InterruptedException {
            // A 10-second bound: assertTrue fails the test instead of letting it hang.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        AdConstants.serverAddress = server.address();
        AdSDK.init(RuntimeEnvironment.getApplication(), "app-1", new AdSDK.InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        for (int type = 1; type <= 5; type++) {
            manager.removeConfig(type);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Answer load(int type, boolean useCache) throws InterruptedException {
        Answer answer = new Answer();
        manager.loadConfig(type, "app-1", useCache, answer);
        return answer.await();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 20 ms for up to 10 seconds and returns without failing on timeout; the
        // assertion that follows reports the problem.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private static String blockId(Object data) {
        // The blockId of the first entry in the block list; an empty list throws.
        return String.valueOf(((AdConfigResponse.AdConfigData) data).getBlockConfigList().get(0).get("blockId"));
    }

    @Test
    public void loadsFromTheNetworkThenFromMemory() throws Exception {
        server.setResponse(2, 100, "ok", DATA);

        // The first load goes to the network; memory is filled after the callback, hence the
        // waitFor before the second load is answered from memory.
        assertTrue(load(2, false).config.isValid());
        waitFor(() -> manager.getConfig(2) != null);
        assertEquals("b-1", blockId(load(2, false).config.getData()));

        // One request for two loads, and the server gets the two reports "2:01" and "2:02".
        assertEquals(1, server.configRequests(2));
        waitFor(() -> server.reports().size() == 2);
        assertEquals(java.util.Arrays.asList("2:01", "2:02"), server.reports());
    }

    @Test
    public void closedStatesFailAtOnceUntilRemoved() throws Exception {
        server.setResponse(5, 210, "app closed", null);
        // Server code 210 is answered as 5005, and the state is kept: the second load fails at
        // once even with useCache, with no new request.
        assertEquals(5005, load(5, false).code);
        assertEquals(5005, load(5, true).code);
        assertEquals(1, server.configRequests(5));

        // Once removed, the type is requested again; code 3003 gives 5006 and is likewise kept, so
        // two requests in all.
        manager.removeConfig(5);
        server.setResponse(5, 3003, "block closed", null);
        assertEquals(5006, load(5, false).code);
        assertEquals(5006, load(5, false).code);
        assertEquals(2, server.configRequests(5));
    }

    @Test
    public void emptyDataAndOtherCodesFailWithoutBeingRemembered() throws Exception {
        server.setResponse(3, 100, "ok", null);
        // Code 100 with no data fails with 500201, and code 500 with 500101; neither is kept, so
        // each of the three loads makes a request.
        assertEquals(500201, load(3, false).code);
        server.setResponse(3, 500, "busy", null);
        assertEquals(500101, load(3, false).code);
        assertEquals(500101, load(3, false).code);
        assertEquals(3, server.configRequests(3));
    }

    @Test
    public void transportFailureChangesNoCache() throws Exception {
        server.setResponse(2, 100, "ok", DATA);
        load(2, false);
        waitFor(() -> ConfigCache.getInstance().get(INSERT) != null);
        manager.removeConfig(2);
        // After a good load reached the cache, memory is cleared and the server stopped, so the
        // next load fails in transport.
        server.stop();

        assertEquals(AdRequestManager.ERROR_NETWORK, load(2, false).code);
        Thread.sleep(200);
        // The failed load fills no memory and leaves the cached b-1 config in place.
        assertNull(manager.getConfig(2));
        assertEquals("b-1", blockId(ConfigCache.getInstance().get(INSERT)));
    }

    @Test
    public void cacheServesWhenMemoryIsEmptyUntilItExpires() throws Exception {
        server.setResponse(3, 100, "ok", DATA);
        load(3, false);
        waitFor(() -> ConfigCache.getInstance().get(VIDEO) != null);
        manager.removeConfig(3);

        // With useCache and memory empty, the cached config answers without a new request and is
        // put back into memory.
        assertEquals("b-1", blockId(load(3, true).config.getData()));
        assertEquals(1, server.configRequests(3));
        assertNotNull(manager.getConfig(3));

        // A 1-second lifetime: the value is there at once and gone after 1100 ms.
        ConfigCache.getInstance().put("short", "value", 1);
        assertEquals("value", ConfigCache.getInstance().get("short"));
        Thread.sleep(1100);
        assertNull(ConfigCache.getInstance().get("short"));
    }

    @Test
    public void splashAnswersFromMemoryAndStillRefreshes() throws Exception {
        server.setResponse(1, 100, "ok", DATA);
        load(1, false);
        waitFor(() -> ConfigCache.getInstance().get(SPLASH) != null);
        server.setResponse(1, 100, "ok", DATA_2);

        // The second splash load is answered from memory with b-1, yet a refresh still requests
        // the server and stores b-2 in the cache.
        Answer second = load(1, false);
        waitFor(() -> "b-2".equals(blockId(ConfigCache.getInstance().get(SPLASH))));

        assertEquals("b-1", blockId(second.config.getData()));
        assertEquals(2, server.configRequests(1));
        assertEquals("b-2", blockId(ConfigCache.getInstance().get(SPLASH)));
        // Memory keeps b-1 after the refresh, and the second load called back only once.
        assertEquals("b-1", blockId(manager.getConfig(1)));
        assertEquals(1, second.calls.get());
    }

    @Test
    public void oneNativeLoadServesEveryQueuedCaller() throws Exception {
        server.setResponse(4, 100, "ok", DATA);
        ExpressNativeAdConfigProcessor processor = new ExpressNativeAdConfigProcessor();
        Answer a = new Answer();
        Answer b = new Answer();
        // Two callers queued on one processor are both served b-1 from a single type-4 request.
        processor.loadConfigAsync(a);
        processor.loadConfigAsync(b);

        assertEquals("b-1", blockId(a.await().config.getData()));
        assertEquals("b-1", blockId(b.await().config.getData()));
        assertEquals(1, server.configRequests(4));
    }

    @Test
    public void invalidNativeConfigIsAFailure() throws Exception {
        // An empty block list counts as invalid: the answer is 5001 with no config.
        server.setResponse(4, 100, "ok", "{\"blockConfigList\":[]}");
        Answer answer = new Answer();
        new ExpressNativeAdConfigProcessor().loadConfigAsync(answer);

        assertEquals(5001, answer.await().code);
        assertNull(answer.config);
    }

    @Test
    public void threeNativeFailuresGive5001WithoutARequest() throws Exception {
        server.setResponse(4, 500, "busy", null);
        ExpressNativeAdConfigProcessor processor = new ExpressNativeAdConfigProcessor();
        // Three failed loads each answer 500101 and each makes a request; the fourth then fails
        // with 5001 without one, leaving the count at 3.
        for (int i = 0; i < 3; i++) {
            Answer answer = new Answer();
            processor.loadConfigAsync(answer);
            assertEquals(500101, answer.await().code);
        }
        Answer fourth = new Answer();
        processor.loadConfigAsync(fourth);

        assertEquals(5001, fourth.await().code);
        assertEquals(3, server.configRequests(4));
    }
}
