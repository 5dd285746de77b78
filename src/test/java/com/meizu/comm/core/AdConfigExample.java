/*
 * Starts a local AdServer, points AdConstants.serverAddress at it and inits AdSDK, then prints
 * what the config loads produce. It calls loadConfig(2) twice, printing the server's type-2
 * request count after each, so the second call shows whether the kept config was reused. Two
 * callers then share one ExpressNativeAdConfigProcessor, and the example prints the type-4 request
 * count and the reports the server received. Latches wait for each answer, and sleeps give work
 * done after the callback time to finish.
 */
package com.meizu.comm.core;

import com.meizu.ads.AdSDK;
import com.meizu.ads.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example, not a test: config loads as the ad SDK makes them, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigExample {

    /**
     * Counts the latch down on success and on failure alike, so await returns on either outcome.
     */
    static ConfigCallback<AdConfig> printing(final String name, final CountDownLatch done) {
        return new ConfigCallback<AdConfig>() {
            @Override
            public void onLoadSuccess(AdConfig config) {
                System.out.println(name + " onLoadSuccess " + config);
                done.countDown();
            }

            @Override
            public void onLoadFailed(int errorCode, String errorMsg) {
                System.out.println(name + " onLoadFailed " + errorCode + " " + errorMsg);
                done.countDown();
            }
        };
    }

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start();
        // Set before AdSDK.init and any load, so every request of this run goes to the local
        // server.
        AdConstants.serverAddress = server.address();
        // Scripted answers per ad type: code 100, message "ok" and a block list with one id.
        server.setResponse(2, 100, "ok", "{\"blockConfigList\":[{\"blockId\":\"inter-1\"}]}");
        server.setResponse(4, 100, "ok", "{\"blockConfigList\":[{\"blockId\":\"native-1\"}]}");
        AdSDK.init(RuntimeEnvironment.getApplication(), "app-1", new AdSDK.InitCallback() {
            @Override
            public void onSuccess() {
                System.out.println("AdSDK.init onSuccess");
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("AdSDK.init onError " + code + " " + message);
            }
        });

        for (int i = 1; i <= 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            ConfigManager.getInstance().loadConfig(2, "app-1", false, printing("loadConfig(2) #" + i, done));
            // Bounded wait; on timeout it returns false and the loop goes on anyway.
            done.await(10, TimeUnit.SECONDS);
            // The config is kept just after the callback is answered.
            Thread.sleep(300);
            System.out.println("config requests of type 2 so far: " + server.configRequests(2));
        }

        // A count of two, so both native callers must answer before the request count is printed.
        CountDownLatch both = new CountDownLatch(2);
        ExpressNativeAdConfigProcessor processor = new ExpressNativeAdConfigProcessor();
        processor.loadConfigAsync(printing("native caller A", both));
        processor.loadConfigAsync(printing("native caller B", both));
        both.await(10, TimeUnit.SECONDS);
        System.out.println("config requests of type 4: " + server.configRequests(4));

        // Reports are sent after the answers, so the example waits before reading them.
        Thread.sleep(500);
        System.out.println("reports the server got: " + server.reports());
        server.stop();
    }
}
