/*
 * Answers questions about the app's own manifest through PackageManager: whether a given provider,
 * activity, service or receiver class is declared, and whether a permission is granted. Each
 * component check asks for package info with only its component flag and scans that array for an
 * exact match on the class name. The methods are independent and stateless. A failed lookup or an
 * absent array gives false instead of an exception.
 */
package com.meizu.comm.debug;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.meizu.comm.debug.bean.Pair;

/**
 * DEC: Manifest 检测工具类
 */
public class ManifestChecker {
    /**
     * On Android 8.0 and later this reflects whether the app may request package installs right
     * now. That takes both the declared permission and the user's allowance, not just the
     * declaration.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean canRequestInstall(Context context) {
        if (context == null) {
            return false;
        }

        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 检测特定的Provider是否接入
     *
     * @param pair 键为Provider类名的键值对
     */
    public static boolean hasProvider(Context ctx, Pair pair) {
        PackageManager pm = ctx.getPackageManager();

        if (pm != null) {
            PackageInfo packageInfo = null;
            try {
                // The flag limits the result to providers, so the other component arrays in this
                // PackageInfo are not filled in.
                packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null && packageInfo.providers != null) {
                for (ProviderInfo info : packageInfo.providers) {
                    if (pair.getKey() != null) {
                        // The match is on the exact string in info.name, usually the fully
                        // qualified class name. A short name like ".MyProvider" will not match.
                        if (pair.getKey().equals(info.name)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检测Activity是否相应声明
     *
     * @param className Activity的类名
     */
    public static boolean hasActivity(Context ctx, String className) {
        PackageManager pm = ctx.getPackageManager();

        if (pm != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null && packageInfo.activities != null) {
                for (ActivityInfo info : packageInfo.activities) {
                    // A null className can never match, so the method returns false after the
                    // scan.
                    if (className != null) {
                        if (className.equals(info.name)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检测Service是否相应声明
     *
     * @param className Service的类名
     */
    public static boolean hasService(Context ctx, String className) {
        PackageManager pm = ctx.getPackageManager();

        if (pm != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo info : packageInfo.services) {
                    if (className != null) {
                        if (className.equals(info.name)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检测Receiver是否相应声明
     *
     * @param className Receiver的类名
     */
    public static boolean hasReceiver(Context ctx, String className) {
        PackageManager pm = ctx.getPackageManager();

        if (pm != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_RECEIVERS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null && packageInfo.receivers != null) {
                for (ActivityInfo info : packageInfo.receivers) {
                    // Here the null check is on the declared name, and equals is called on it, so
                    // a null className simply never matches.
                    if (info.name != null && info.name.equals(className)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检测申请的权限
     *
     * @param perm Permission
     */
    public static boolean hasPermission(Context ctx, String perm) {
        // 处理8.0+系统的安装权限
        if (perm.equals("android.permission.REQUEST_INSTALL_PACKAGES") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return canRequestInstall(ctx);
        }

        // This checks the grant state for the app's own package. A permission that is declared but
        // not granted returns false.
        return ctx.getPackageManager().checkPermission(perm, ctx.getPackageName()) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
