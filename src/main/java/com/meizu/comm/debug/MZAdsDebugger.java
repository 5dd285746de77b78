/*
 * Keeps the application context that the debug checks read through getAppContext, and starts the
 * integration check; getAppContext returns null until initialize runs.
 */
package com.meizu.comm.debug;

import android.content.Context;

/**
 * 接入检测器
 */
public class MZAdsDebugger {

    public static final String TAG_DEBUG = "MZ_ADS_DEBUG";

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void initialize(Context appContext) {
        MZAdsDebugger.appContext = appContext.getApplicationContext();
    }

    /**
     * 启动检测
     */
    public static void startCheck() {
        IntegrationChecker.startCheck();
    }
}
