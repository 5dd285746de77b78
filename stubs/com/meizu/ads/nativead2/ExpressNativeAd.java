/*
 * Part of the ad SDK stand-in (the SDK can't be had here): the native ad type, which the project
 * only names.
 */
package com.meizu.ads.nativead2;

public class ExpressNativeAd {
}
