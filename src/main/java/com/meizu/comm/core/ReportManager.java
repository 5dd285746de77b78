/*
 * Queues each report as a task on one worker thread. Each task makes a blocking GET of /report
 * through AdRequestManager.get, with adType and eventCode as query parameters. EventBuilder
 * gathers the two values with chained setters. The task reads them when it runs, not when it is
 * queued, so changing a builder after report can change what is sent.
 */
package com.meizu.comm.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends ad events to the ad server one at a time, in the order reported; a send that fails is
 * only logged.
 */
public final class ReportManager {
    private static final String TAG = "MeiZuAds_ReportManager";
    private static final ReportManager sInstance = new ReportManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return sInstance;
    }

    public void report(final EventBuilder event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequestManager.get("/report", "adType", event.adType, "eventCode", event.eventCode);
                } catch (Exception e) {
                    AdLogger.warn(TAG, "Fail to report event " + event.eventCode + " of type " + event.adType + ": " + e);
                }
            }
        });
    }

    public static class EventBuilder {
        private int adType;
        /**
         * Left unset, it is sent as the text "null", since get applies String.valueOf to each
         * value.
         */
        private String eventCode;

        public EventBuilder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public EventBuilder setEventCode(String eventCode) {
            this.eventCode = eventCode;
            return this;
        }
    }
}
