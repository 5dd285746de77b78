/*
 * Reads the debug check configuration from the app's assets and, for each vendor entry in it,
 * loads and parses that vendor's resource-package files. Each asset's text goes through
 * TextProcessor before fastjson parses it, and every step and failure is written to a CheckReport.
 * Call loadConfig first: getResourceMap then returns a map from each vendor config to the
 * resources that parsed. The map is cleared at the start of each successful load, so one loader
 * can be reloaded without entries piling up.
 */
package com.meizu.comm.debug;

import com.alibaba.fastjson.JSON;
import com.meizu.comm.debug.bean.AdResource;
import com.meizu.comm.debug.bean.CheckConfig;
import com.meizu.comm.debug.bean.CheckConfigWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DEC: 配置文件加载器
 */
public class ConfigLoader {
    /**
     * debug资源包配置列表
     */
    private List<CheckConfig> configs = null;
    /**
     * 需检查的资源包列表
     */
    private Map<CheckConfig, List<AdResource>> resourceMap = null;

    public ConfigLoader() {
    }

    /**
     * Tries each file named in the config's list and returns only the files that parsed, so the
     * caller can count failures by comparing sizes. A file that throws while parsing, or parses to
     * null, gets a failure line and is skipped. It does not stop the loop. A null list gives an
     * empty result.
     */
    private List<AdResource> loadResources(CheckConfig source, CheckReport report) {
        List<AdResource> dst = new ArrayList<>();
        // 配置文件名称
        List<String> configList = source.getConfigList();

        if (configList != null) {
            for (String configFileName : configList) {
                report.appendLine("        加载资源包配置（" + configFileName + "）：");
                String content = AssetReader.readText(MZAdsDebugger.getAppContext(), "mzdebugsettings/" + configFileName);
                String result = TextProcessor.getInstance().process(content);
                AdResource parsed = null;
                try {
                    // A parse exception is only printed, which leaves parsed null; the failure
                    // line below then reports it.
                    parsed = JSON.parseObject(result, AdResource.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (parsed != null) {
                    report.appendLine("            资源包（" + configFileName + "）配置文件加载成功！");
                    dst.add(parsed);
                } else {
                    report.appendLine("            资源包（" + configFileName + "）配置文件加载失败！！");
                }
            }
        }

        return dst;
    }

    /**
     * Creates the map on first use and empties it otherwise, so a second loadConfig starts from
     * nothing.
     */
    private void clearResourceMap() {
        if (resourceMap == null) {
            resourceMap = new HashMap<>();
        }

        resourceMap.clear();
    }

    /**
     * 加载检测配置文件
     * @return report
     */
    public CheckReport loadConfig() {
        CheckReport report = new CheckReport();
        // 加载检查配置
        report.setTaskName("加载检查配置");
        try {
            report.appendLine("\n************************************************************");
            report.appendLine("开始加载检测配置: ");
            // Any exception up to the parse, such as unreadable or malformed JSON, lands in the
            // catch below and ends the load at level 2.
            String content = AssetReader.readText(MZAdsDebugger.getAppContext(), "mzdebugsettings/mz_ads_debug_configs.json");
            String result = TextProcessor.getInstance().process(content);
            CheckConfigWrapper wrapper = JSON.parseObject(result, CheckConfigWrapper.class);

            // When the wrapper is null, configs keeps whatever it held before, which is null on a
            // fresh loader.
            if (wrapper != null) {
                configs = wrapper.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            report.appendLine("检测配置加载失败：配置文件已损坏！");
            report.setLevel(2);
            return report;
        }

        // A missing or empty vendor list is a failure as well, and then resourceMap is never
        // created. getResourceMap stays null until some load gets past this point.
        if (configs != null && configs.size() > 0) {
            report.appendLine("检测配置加载成功！");
            clearResourceMap();

            List<String> names = new ArrayList<String>();
            // 遍历配置信息
            report.appendLine("加载广告商资源配置:");
            for (CheckConfig config : configs) {
                names.add(config.getName());
                report.appendLine("    开始加载广告商" + config.getName() + "的配置文件：");
                // The map was just cleared, so a list is found here only when an earlier config in
                // this same loop is equal under CheckConfig's equals and hashCode. In that case
                // both configs' resources merge into one list.
                List<AdResource> resourceList = resourceMap.get(config);

                if (resourceList == null) {
                    resourceList = new ArrayList<>();
                    resourceMap.put(config, resourceList);

                }
                // 资源包配置文件列表
                List<String> configList = config.getConfigList();

                if (configList != null && configList.size() > 0) {
                    List<AdResource> list = loadResources(config, report);

                    if (list.size() > 0) {
                        resourceList.addAll(list);
                    }

                    // Worked example: with three file names and two that parse, 3 != 2, so this
                    // vendor is reported as incomplete.
                    if (configList.size() == list.size()) {
                        report.appendLine("    广告商" + config.getName() + "的配置文件加载成功！");
                    } else {
                        report.appendLine("    广告商" + config.getName() + "的配置文件加载失败：资源包配置文件加载不完整！");
                    }
                } else {
                    report.appendLine("    广告商" + config.getName() + "的配置文件加载失败：无资源包配置文件！");
                }
            }

            // The overall level is 1 even when some vendors' files failed. Those failures appear
            // only as lines in the report.
            report.setLevel(1);
            report.appendLine("检查配置已加载完毕，成功！");
            DebugLog.error("\n"+ "广告商列表:" + names.toString());
        } else {
            report.appendLine("检测配置加载失败：配置文件不存在或已损坏！！");
            report.setLevel(2);
        }

        report.appendLine("\n************************************************************");
        return report;
    }

    public Map<CheckConfig, List<AdResource>> getResourceMap() {
        return resourceMap;
    }
}
