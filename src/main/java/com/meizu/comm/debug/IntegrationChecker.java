/*
 * Runs the whole integration check on a TaskExecutor thread, starting 30 seconds after startCheck
 * is called. It logs the SDK and app identity, loads the check configuration through ConfigLoader,
 * and then checks each vendor's resources with AdSourceReport. For the vendor named CoreAds it
 * also checks the support library. It finishes by reporting the missing permissions held in
 * PermissionCheckResult's static collections. checkPassed is set only when the whole run completes
 * after a successful config load.
 */
package com.meizu.comm.debug;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meizu.ads.AdSDK;
import com.meizu.comm.debug.bean.AdResource;
import com.meizu.comm.debug.bean.CheckConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DEC: 接入检测入口
 */
public class IntegrationChecker {
    /**
     * Written on the worker thread and volatile so that other threads see the update.
     */
    public static volatile boolean checkPassed;

    private static String formatLine(String text) {
        return String.format("* %s\n", text);
    }

    public static void startCheck() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt is only printed, and the check then goes ahead at once instead
                    // of stopping.
                    Thread.sleep(30000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DebugLog.error("启动接入检测程序 : " + Thread.currentThread());
                StringBuilder sb = new StringBuilder();
                String packageName =  MZAdsDebugger.getAppContext().getPackageName();
                sb.append("\n************************************************************\n");
                sb.append(formatLine("广告SDK版本：" + AdSDK.getSdkVersion()));
                sb.append(formatLine("应用包名：" + packageName));

                try {
                    // If the package lookup fails, the name, version and fingerprint lines are all
                    // left out, but the rest of the check still runs.
                    PackageInfo packageInfo = MZAdsDebugger.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
                    sb.append(formatLine("应用名称：" + packageInfo.applicationInfo.loadLabel(MZAdsDebugger.getAppContext().getPackageManager())));
                    sb.append(formatLine("应用版本名：" + packageInfo.versionName));
                    sb.append(formatLine("应用版本号：" + packageInfo.versionCode));
                    sb.append(formatLine("签名指纹-SHA1：" + SignatureUtils.getSha1Fingerprint(MZAdsDebugger.getAppContext())));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                sb.append("************************************************************");
                // 输出基本接入信息
                DebugLog.error(sb.toString());
                // 加载检测配置
                ConfigLoader loader = new ConfigLoader();
                CheckReport report = loader.loadConfig();
                DebugLog.logReport(report);

                // When the config load fails, none of the resource, support-library or permission
                // checks run, and checkPassed keeps its current value.
                if (report.isPassed()) {
                    DebugLog.error("检测配置加载完成!");
                    // 遍历资源信息
                    for (Map.Entry<CheckConfig, List<AdResource>> entry : loader.getResourceMap().entrySet()) {
                        CheckConfig config = entry.getKey();
                        List<AdResource> resources = entry.getValue();
                        // 检测子资源是否有效
                        AdSourceReport sourceReporter = new AdSourceReport(config, resources);
                        CheckReport subReport = sourceReporter.checkResources();
                        DebugLog.logReport(subReport);

                        // A config with a null name throws here and ends the task before
                        // checkPassed is set.
                        if (config.getName().equals("CoreAds")) {
                            SupportLibraryChecker checker = new SupportLibraryChecker();
                            CheckReport supportReport = checker.checkSupportLibrary();
                            DebugLog.logReport(supportReport);
                        }
                    }
                    DebugLog.error("\n************************************************************");
                    DebugLog.error("权限扫描结果：");
                    Iterator<String> it;

                    // These collections are only read here, as they stand after the resource
                    // checks above.
                    if (PermissionCheckResult.missingRequiredPermissions.size() > 0) {
                        DebugLog.error("缺少以下必需权限：");
                        it = PermissionCheckResult.missingRequiredPermissions.iterator();

                        while (it.hasNext()) {
                            String permission = it.next();
                            DebugLog.error("    " + permission);
                        }
                    } else {
                        DebugLog.error("必需权限接入成功：");
                    }

                    if (PermissionCheckResult.missingRecommendedPermissions.size() > 0) {
                        DebugLog.error("最好提供以下权限：");
                        it = PermissionCheckResult.missingRecommendedPermissions.iterator();

                        while (it.hasNext()) {
                            String permission = it.next();
                            DebugLog.error("    " + permission);
                        }
                    }

                    DebugLog.error("\n************************************************************");
                    checkPassed = true;
                    DebugLog.error("所有接入检测任务均已完成！");
                } else {
                    DebugLog.error("检测配置加载异常，检测终止！！！");
                }
            }
        });
    }
}
