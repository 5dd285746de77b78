/*
 * Checks that the core ad library's required support classes can be loaded and reports the result
 * as a CheckReport with a level. IntegrationChecker runs it only for the CoreAds vendor.
 */
package com.meizu.comm.debug;

/**
 * DEC: AndroidSupport依赖检测
 */
public class SupportLibraryChecker extends PermissionCheckResult {
    private static final String[] supportLibraryClasses = {
            "androidx.core.content.FileProvider",
            "androidx.core.content.ContextCompat"
    };

    private static final String[] androidxLibraryClasses = {
            "androidx.core.content.FileProvider",
            "androidx.core.content.ContextCompat"
    };

    /**
     * Counts how many classes in each list load through ClassChecker. The level is 1 when all of
     * the first list is present, 3 when all of the second list is present, and 2 otherwise. The
     * first list is tested first, so when both are complete the level is 1.
     */
    public CheckReport checkSupportLibrary() {
        CheckReport report = new CheckReport();
        report.setTaskName("广告核心类库必需依赖检查");

        report.appendLine("开始检测广告商（CoreAds）必需依赖资源[Android Support 或者 AndroidX]");

        int counter = 0;

        for (String cls : supportLibraryClasses) {
            if (ClassChecker.isClassPresent(cls)) {
                counter += 1;
            }
        }

        int countX = 0;

        for (String cls : androidxLibraryClasses) {
            if (ClassChecker.isClassPresent(cls)) {
                countX += 1;
            }
        }

        int level = 2;

        if (counter == supportLibraryClasses.length) {
            level = 1;
            report.appendLine("Android Support库接入校验通过！");
        } else if (countX == androidxLibraryClasses.length) {
            report.appendLine("您当前接入的支持库为AndroidX版本，请务必保证广告可以正常下载且成功调起安装界面！！！");
            level = 3;
        } else {
            report.appendLine("Android Support库接入校验失败！");
        }

        report.setLevel(level);

        return report;
    }
}
