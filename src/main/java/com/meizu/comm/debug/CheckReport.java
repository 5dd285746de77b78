/*
 * Holds the outcome of one check: a task name, a log built line by line, lists of missing items,
 * and a level from 0 to 3. Only level 1 counts as passed, and the level starts at 0, so a report
 * reads as failed until setLevel(1).
 */
package com.meizu.comm.debug;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CheckReport {
    private String taskName;
    private StringBuilder processLog = new StringBuilder();

    private List<String> undetectedClassNameList = new ArrayList<>();

    private List<String> undetectedAssetsNameList = new ArrayList<>();
    private List<String> undetectedJniLibsNameList = new ArrayList<>();
    private List<String> undetectedResNameList = new ArrayList<>();
    private List<String> undetectedManifestNameList = new ArrayList<>();
    private List<String> undetectedPermissionNameList = new ArrayList<>();
    private int resultState = 0;

    public void setLevel(@IntRange(from = 0, to = 3) int state) {
        this.resultState = state;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * The list setters add to the list rather than replace it, so every call's names are kept.
     */
    public void setUndetectedClassNameList(List<String> undetectedClassNameList) {
        // addAll throws NullPointerException on a null list, so every list setter needs a non-null
        // argument.
        this.undetectedClassNameList.addAll(undetectedClassNameList);
    }

    public void setUndetectedAssetsNameList(List<String> undetectedAssetsNameList) {
        this.undetectedAssetsNameList.addAll(undetectedAssetsNameList);
    }

    /**
     * A newline follows each call's text, so text that itself begins with a line break produces an
     * empty line first.
     */
    public void appendLine(String log) {
        processLog.append(log).append('\n');
    }

    public void setUndetectedResNameList(List<String> undetectedResNameList) {
        this.undetectedResNameList.addAll(undetectedResNameList);
    }

    public void setUndetectedManifestNameList(List<String> undetectedManifestNameList) {
        this.undetectedManifestNameList.addAll(undetectedManifestNameList);
    }

    public void setUndetectedPermissionNameList(List<String> undetectedPermissionNameList) {
        this.undetectedPermissionNameList.addAll(undetectedPermissionNameList);
    }

    public boolean isPassed() {
        return this.resultState == 1;
    }

    public String getLog() {
        return processLog.toString();
    }

    @NonNull
    @Override
    public String toString() {
        // The whole process log is printed inline, so this string grows with the log.
        return "CheckResult{" +
                "taskName='" + taskName + '\'' +
                ", resultState=" + resultState +
                ", mProcessLog=" + processLog +
                ", undetectedClassNameList=" + undetectedClassNameList +
                ", undetectedAssetsNameList=" + undetectedAssetsNameList +
                ", undetectedJniLibsNameList=" + undetectedJniLibsNameList +
                ", undetectedResNameList=" + undetectedResNameList +
                ", undetectedManifestNameList=" + undetectedManifestNameList +
                ", undetectedPermissionNameList=" + undetectedPermissionNameList +
                '}';
    }
}
