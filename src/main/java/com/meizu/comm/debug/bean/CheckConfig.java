/*
 * Serializable record of a named check, holding a name, a task name and a list of config strings,
 * whose identity comes from the name alone.
 */
package com.meizu.comm.debug.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@Keep
public class CheckConfig implements Serializable {
    private static final long serialVersionUID = -8131341733785279914L;
    private String name;
    private String taskName;
    private List<String> configList;

    /**
     * Two configs are equal when their names match and taskName and configList are ignored, so a
     * HashSet keeps only the first of several configs that share a name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CheckConfig)) return false;
        CheckConfig that = (CheckConfig) o;
        return getName().equals(that.getName());
    }

    public List<String> getConfigList() {
        return configList;
    }

    public String getName() {
        return name;
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * Hashes only the name, matching equals, so equal configs share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getName());
    }

    public void setConfigList(List<String> configList) {
        this.configList = configList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public String toString() {
        return "CheckConfig{" +
                "name='" + name + '\'' +
                ", taskName='" + taskName + '\'' +
                ", configList=" + configList +
                '}';
    }
}
