package com.meizu.gamesdk.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageInfoUtil {
    private PackageInfoUtil() {
    }

    private static PackageInfo getPackageInfo(String packageName, Context context) {
        try {
            // Flags 0 fetch only basic package info, which includes version code and name.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives null, which the getters turn into -1 or null.
            return null;
        }
    }

    /**
     * The installed package's version code, or -1 when it is not installed.
     */
    public static int getVersionCode(String packageName, Context context) {
        PackageInfo info = getPackageInfo(packageName, context);
        // Installed packages have positive version codes, so -1 can't match a real one.
        return info == null ? -1 : info.versionCode;
    }

    /**
     * The installed package's version name, or null when it is not installed.
     */
    public static String getVersionName(String packageName, Context context) {
        PackageInfo info = getPackageInfo(packageName, context);
        return info == null ? null : info.versionName;
    }
}
