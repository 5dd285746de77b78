/*
 * Supplies per-package checks to subclasses. Each check compares what an AdResource lists against
 * the running app and returns the names not found, or an empty list when all are found. All
 * lookups use MZAdsDebugger.getAppContext, so initialize must have run. Missing permissions are
 * also sorted into two static sets shared by every instance, which keep collecting across checks.
 */
package com.meizu.comm.debug;

import android.Manifest;

import com.meizu.comm.debug.bean.AdResource;
import com.meizu.comm.debug.bean.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class PermissionCheckResult {
    /**
     * A missing permission in this list counts as required; any other missing permission counts as
     * recommended.
     */
    final List<String> requiredPermissions = Arrays.asList(
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.WAKE_LOCK
    );

    static HashSet<String> missingRequiredPermissions = new HashSet<>();
    static HashSet<String> missingRecommendedPermissions = new HashSet<>();

    /**
     * The lists read from adResource here and in the other checks must be non-null, or the
     * for-each loop throws.
     */
    List<String> findMissingPermissions(AdResource adResource) {
        List<String> missingList = new ArrayList<>();

        List<String> permissionList = adResource.getPermissionList();
        for (String permission : permissionList) {
            if (!ManifestChecker.hasPermission(MZAdsDebugger.getAppContext(), permission)) {
                missingList.add(permission);

                //归类
                if (requiredPermissions.contains(permission)) {
                    missingRequiredPermissions.add(permission);
                } else {
                    missingRecommendedPermissions.add(permission);
                }
            }
        }
        return missingList;
    }

    /**
     * Missing components are listed in this order: activities, services, receivers, providers. A
     * provider is named by its pair key.
     */
    List<String> findMissingComponents(AdResource adResource) {
        List<String> missingList = new ArrayList<>();

        List<String> activityList = adResource.getActivityList();
        List<String> serviceList = adResource.getServiceList();
        List<String> receiverList = adResource.getReceiverList();
        List<Pair<String, String>> providerList = adResource.getProviderList();

        for (String activityName : activityList) {
            if (!ManifestChecker.hasActivity(MZAdsDebugger.getAppContext(), activityName)) {
                missingList.add(activityName);
            }
        }

        for (String serviceName : serviceList) {
            if (!ManifestChecker.hasService(MZAdsDebugger.getAppContext(), serviceName)) {
                missingList.add(serviceName);
            }
        }

        for (String receiverName : receiverList) {
            if (!ManifestChecker.hasReceiver(MZAdsDebugger.getAppContext(), receiverName)) {
                missingList.add(receiverName);
            }
        }

        for (Pair<String, String> providerPair : providerList) {
            if (!ManifestChecker.hasProvider(MZAdsDebugger.getAppContext(), providerPair)) {
                missingList.add(providerPair.getKey());
            }
        }
        return missingList;
    }

    List<String> findMissingResources(AdResource adResource) {
        List<String> missingList;

        // Returns the shared immutable empty list, so callers must not add to this result.
        if ("jar".equals(adResource.getType())) {
            //jar 类型的资源包不需要检测资源
            return Collections.emptyList();
        } else {
            missingList = new ArrayList<>();
        }

        List<Pair<String, String>> resList = adResource.getResList();
        for (Pair<String, String> pair : resList) {
            if (!ResourceLookup.hasResource(MZAdsDebugger.getAppContext(),
                    adResource.getPackageName(), pair.getKey(), pair.getValue())) {
                // Example: key "layout" and value "ad_view" in package p give
                // "p.R.layout.ad_view".
                missingList.add(adResource.getPackageName() + ".R." + pair.getKey()
                        + "." + pair.getValue());
            }
        }
        return missingList;
    }

    List<String> findMissingAssets(AdResource adResource) {
        List<String> missingList = new ArrayList<>();
        List<String> assetsPathList = adResource.getAssetsList();

        for (String assetPath : assetsPathList) {
            boolean exists = AssetReader.exists(MZAdsDebugger.getAppContext(), assetPath);
            if (!exists) {
                missingList.add(assetPath);
            }
        }
        return missingList;
    }

    /**
     * A name equal to one of these four entries is never reported missing, even when the class is
     * absent.
     */
    final List<String> ignoredClassNames = Arrays.asList(
            "com.sigmob.sdk.SigmobXFileProvider.class",
            "com.sigmob.sdk.mraid.l.class",
            "com.meizu.ads.plugins.mintegral.BuildConfig.class",
            "androidx.databinding.DataBinderMapperProxy.class"
    );

    List<String> findMissingClasses(AdResource adResource) {
        List<String> classNameList = adResource.getClassesList();
        List<String> missingList = new ArrayList<>();

        for (String className : classNameList) {
            // The lookup runs for every name, ignored or not; only the reporting is filtered.
            boolean exists = ClassChecker.isClassPresent(className);
            if (!exists && !ignoredClassNames.contains(className)) {
                missingList.add(className);
            }
        }
        return missingList;
    }
}
