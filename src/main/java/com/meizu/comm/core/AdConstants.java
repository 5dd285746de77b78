package com.meizu.comm.core;

import android.content.Context;

/**
 * Process-wide settings read from several threads, hence volatile.
 */
public final class AdConstants {
    private AdConstants() {
    }

    /**
     * The application context, kept by AdSDK.init.
     */
    public static volatile Context appContext;

    /**
     * The ad server's base address, such as "http://host:port": a setting the host gives before
     * the first load. While it is unset, every request fails.
     */
    public static volatile String serverAddress;
}
