/*
 * Checks every resource package of one ad source against the running app and writes the outcome
 * into a CheckReport. checkResources runs the five PermissionCheckResult checks on each package
 * and adds their missing names to the report. It writes a log section for each failed package,
 * then counts passes to set level 1 or 2.
 */
package com.meizu.comm.debug;

import com.meizu.comm.debug.bean.AdResource;
import com.meizu.comm.debug.bean.CheckConfig;

import java.util.List;

public class AdSourceReport extends PermissionCheckResult {
    private CheckConfig checkConfig;
    private List<AdResource> resources;

    public AdSourceReport(CheckConfig checkConfig, List<AdResource> resources) {
        this.checkConfig = checkConfig;
        this.resources = resources;
    }

    /**
     * The report passes (level 1) only when every resource package passed; otherwise level 2.
     */
    public CheckReport checkResources() {
        CheckReport report = new CheckReport();
        // checkConfig is read before any null test, so it must be non-null.
        report.setTaskName(checkConfig.getTaskName());
        report.appendLine("\n************************************************************");

        report.appendLine("开始检测广告商（" + checkConfig.getName() + "）资源...");

        String stateResult;

        if (resources != null) {
            // passedCount starts at the package count and loses one per failed package. With 3
            // packages and one missing a class it ends at 2, giving level 2. An empty list leaves
            // 0 equal to 0, which passes.
            int passedCount = resources.size();
            for (AdResource resource : resources) {
                report.appendLine("开始扫描资源包：" + resource.getPackageName());

                List<String> undetectedClassList = findMissingClasses(resource);
                // The setters add to the lists on each pass, so the report keeps every package's
                // missing names, as the log does.
                report.setUndetectedClassNameList(undetectedClassList);

                List<String> undetectedAssetsList = findMissingAssets(resource);
                report.setUndetectedAssetsNameList(undetectedAssetsList);

                List<String> undetectedResList = findMissingResources(resource);
                report.setUndetectedResNameList(undetectedResList);

                List<String> undetectedManifestList = findMissingComponents(resource);
                report.setUndetectedManifestNameList(undetectedManifestList);

                // Missing permissions go into the report and the shared permission sets, but they
                // take no part in pass and get no failure section.
                List<String> undetectedPermissionList = findMissingPermissions(resource);
                report.setUndetectedPermissionNameList(undetectedPermissionList);

                boolean pass = undetectedClassList.isEmpty()
                        && undetectedAssetsList.isEmpty()
                        && undetectedResList.isEmpty()
                        && undetectedManifestList.isEmpty();

                if (pass) {
                    report.appendLine("资源包(" + resource.getPackageName() + ")检测成功：");
                } else {
                    passedCount--;

                    report.appendLine("资源包(" + resource.getPackageName() + ")检测失败：");

                    // Failure sections are written in a fixed order: manifest, classes, assets,
                    // resources. An empty list writes no heading.
                    if (undetectedManifestList.size() > 0) {
                        report.appendLine("    缺少以下AndroidManifest声明，请确保已添加:");
                        for (String line : undetectedManifestList) {
                            report.appendLine("        " + line);
                        }
                    }

                    if (undetectedClassList.size() > 0) {
                        report.appendLine("    缺少以下类文件(请检查接入或混淆配置):");
                        for (String line : undetectedClassList) {
                            report.appendLine("        " + line);
                        }
                    }

                    if (undetectedAssetsList.size() > 0) {
                        report.appendLine("    缺少以下Assets文件:");
                        for (String line : undetectedAssetsList) {
                            report.appendLine("        " + line);
                        }
                    }

                    if (undetectedResList.size() > 0) {
                        report.appendLine("    缺少以下资源文件(请检查接入或混淆配置):");
                        for (String line : undetectedResList) {
                            report.appendLine("        " + line);
                        }
                    }
                }
            }

            if (passedCount == resources.size()) {
                stateResult = "广告商（" + checkConfig.getName() + "）检测成功！";
                report.setLevel(1);
            } else {
                stateResult = "广告商（" + checkConfig.getName() + "）检测失败！！";
                report.setLevel(2);
            }
        } else {
            // A null resource list is reported as failed, with no package lines.
            stateResult = "检测失败：无检查配置...";
            report.setLevel(2);
        }

        report.appendLine(stateResult);
        report.appendLine("\n************************************************************");

        return report;
    }
}
