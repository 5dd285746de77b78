/*
 * Shares one load of the type-4 ad config among many callers. Each caller's callback joins a
 * queue, and this object, acting as the callback of ConfigManager.loadConfig, drains that queue
 * with the one result it gets. Every check runs on one static single-thread executor, where a task
 * waits on lock while a load is in progress. state goes to 11 when a load starts, then to 12 or
 * 13; a call that finds 12 returns the stored config without loading.
 */
package com.meizu.comm.core;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExpressNativeAdConfigProcessor implements ConfigCallback<AdConfig> {
    private volatile int requestCount;
    private volatile AdConfig config;
    private volatile int state;
    private static final int STATE_LOADING = 11;
    private static final int STATE_SUCCESS = 12;
    private static final int STATE_FAIL = 13;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private String errorMessage;
    private final Object lock;
    private long firstFailTime;

    public ExpressNativeAdConfigProcessor() {
        this.requestCount = 0;
        this.state = 0;
        this.lock = new Object();
        this.firstFailTime = 0L;
    }

    /**
     * Each callback is polled out before it is called, so a queued callback receives at most one
     * outcome.
     */
    private volatile ConcurrentLinkedQueue<ConfigCallback<AdConfig>> callbacks = new ConcurrentLinkedQueue<>();

    private synchronized void notifyCallbacksSuccess() {
        while (!this.callbacks.isEmpty()) {
            final ConfigCallback<AdConfig> callback = this.callbacks.poll();
            if (callback != null) {
                callback.onLoadSuccess(this.config);
            }
        }
    }

    private synchronized void notifyCallbacksFailure(final int errorCode, final String errorMessage) {
        while (!this.callbacks.isEmpty()) {
            final ConfigCallback<AdConfig> callback = this.callbacks.poll();
            if (callback != null) {
                callback.onLoadFailed(errorCode, errorMessage);
            }
        }
    }

    /**
     * Sets state 13 and counts the failure. firstFailTime is stamped only when the count becomes
     * exactly 3.
     */
    private synchronized void recordFailure(final String errorMessage) {
        this.state = STATE_FAIL;
        this.errorMessage = errorMessage;
        ++this.requestCount;
        if (this.requestCount == 3) {
            this.firstFailTime = System.currentTimeMillis();
        }
    }

    /**
     * Clears the failure count, message and time, but leaves state and config as they are.
     */
    private synchronized void resetState() {
        this.requestCount = 0;
        this.errorMessage = "";
        this.firstFailTime = 0L;
    }

    @Override
    public void onLoadFailed(final int errorCode, final String msg) {
        AdLogger.warn("MeiZuAds_ExpressNativeAdConfigProcessor", "Fail to load ads config, error code is " + errorCode + ", detail message is " + msg);
        this.recordFailure(msg);
        this.wakeWaiters();
        this.notifyCallbacksFailure(errorCode, msg);
    }

    /**
     * A null callback is not queued, but it still runs a check that may start a load. The
     * synchronized modifier covers only queuing and submitting; the work runs later on sExecutor.
     */
    public synchronized void loadConfigAsync(ConfigCallback<AdConfig> callback) {
        AdLogger.debug("MeiZuAds_ExpressNativeAdConfigProcessor", "Load config for unified native ads.");

        if (callback != null) {
            AdLogger.debug("MeiZuAds_ExpressNativeAdConfigProcessor", "Load config for unified native ads 2.");
            this.callbacks.add(callback);
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ExpressNativeAdConfigProcessor.this.lock) {
                    // Waits in 5-second rounds while state is 11. wakeWaiters ends a round early,
                    // and an interrupt is logged and the wait repeats.
                    while (ExpressNativeAdConfigProcessor.this.state == STATE_LOADING) {
                        try {
                            AdLogger.debug("MeiZuAds_ExpressNativeAdConfigProcessor", "Blocking current thread, waiting for loading completed.");
                            ExpressNativeAdConfigProcessor.this.lock.wait(5000L);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A success drains the queue, including callbacks added by calls made while the
                // load ran.
                if (ExpressNativeAdConfigProcessor.this.state == STATE_SUCCESS) {
                    AdLogger.info("MeiZuAds_ExpressNativeAdConfigProcessor", "Load config success, go back 2.");
                    ExpressNativeAdConfigProcessor.this.notifyCallbacksSuccess();
                } else {
                    // Example: failures at 0 s, 10 s and 20 s leave requestCount 3 and the stamp
                    // at 20 s. A call at 200 s then fails at once with 5001, and a call at 330 s
                    // resets the count and loads again.
                    if (ExpressNativeAdConfigProcessor.this.state == STATE_FAIL && ExpressNativeAdConfigProcessor.this.requestCount >= 3) {
                        if (System.currentTimeMillis() - ExpressNativeAdConfigProcessor.this.firstFailTime <= 300000L) {
                            ExpressNativeAdConfigProcessor.this.notifyCallbacksFailure(5001, ExpressNativeAdConfigProcessor.this.errorMessage);
                            return;
                        }
                        ExpressNativeAdConfigProcessor.this.resetState();
                    }
                    AdLogger.debug("MeiZuAds_ExpressNativeAdConfigProcessor", "Start to load network ads config.");
                    // state is set to 11 before loadConfig, so the next task waits instead of
                    // starting a second load. isUseCache false skips ConfigCache, but
                    // ConfigManager's memory copy can still answer.
                    ExpressNativeAdConfigProcessor.this.state = STATE_LOADING;
                    ConfigManager.getInstance().loadConfig(4, "", false, ExpressNativeAdConfigProcessor.this);
                }
            }
        });
    }

    private void wakeWaiters() {
        synchronized (this.lock) {
            try {
                this.lock.notifyAll();
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadSuccess(final AdConfig config) {
        // isValid alone decides success; an invalid config is recorded as a failure and reported
        // with code 5001.
        if (config.isValid()) {
            AdLogger.debug("MeiZuAds_ExpressNativeAdConfigProcessor", "Load ads config success, go back.");
            // The config and then the state are set before the wake-up, so woken tasks leave the
            // wait loop and hand on this config.
            this.config = config;
            this.state = STATE_SUCCESS;
            this.wakeWaiters();
            this.resetState();
            this.notifyCallbacksSuccess();
        } else {
            AdLogger.warn("MeiZuAds_ExpressNativeAdConfigProcessor", "Fail to load ads config: " + "Network access successful, but data content invalid.");
            this.recordFailure("Network access successful, but data content invalid.");
            this.wakeWaiters();
            this.notifyCallbacksFailure(5001, "Network access successful, but data content invalid.");
        }
    }
}
