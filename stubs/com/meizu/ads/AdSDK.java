/*
 * Stand-in for the ad SDK's entry class, which can't be had here: a plain replacement that lets
 * the project's code run. It serves no ads of its own.
 */
package com.meizu.ads;

public final class AdSDK {
    private AdSDK() {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
