/*
 * Serializable data holder describing one packaged library: its name, its type (TYPE_JAR and
 * TYPE_AAR are the type strings defined here), its package name, and lists of the permissions,
 * components, classes, assets, native libraries and resources it brings in. Every list starts
 * empty. Each getter hands out the stored list itself and each setter swaps in the caller's list,
 * so an instance can be filled either by adding to the getters' lists or by setting whole lists.
 */
package com.meizu.comm.debug.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class AdResource implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
     * compatible, instead of a computed value that changes with any edit to the class.
     */
    private static final long serialVersionUID = -8318788329720441371L;
    public static final String TYPE_JAR = "jar";
    public static final String TYPE_AAR = "aar";
    /**
     * Lists start empty rather than null, so a fresh instance needs no null checks; a setter
     * passing null undoes this.
     */
    private List<String> permissionList = new ArrayList<>();
    private List<String> activityList = new ArrayList<>();
    private List<String> serviceList = new ArrayList<>();
    private List<String> receiverList = new ArrayList<>();
    /**
     * Provider and resource entries are two-string Pair values rather than plain names.
     */
    private List<Pair<String, String>> providerList = new ArrayList<>();
    private List<String> classesList = new ArrayList<>();
    private List<String> assetsList = new ArrayList<>();
    private List<String> jniLibList = new ArrayList<>();
    private List<Pair<String, String>> resList = new ArrayList<>();
    private String name;
    private String type;
    private String packageName;


    /**
     * Returns the live list, so adding to the result changes this object; the other list getters
     * behave the same way.
     */
    public List<String> getActivityList() {
        return activityList;
    }

    public List<String> getAssetsList() {
        return assetsList;
    }

    public List<String> getClassesList() {
        return classesList;
    }

    public List<String> getJniLibList() {
        return jniLibList;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }

    public List<Pair<String, String>> getProviderList() {
        return providerList;
    }

    public List<String> getReceiverList() {
        return receiverList;
    }

    public List<Pair<String, String>> getResList() {
        return resList;
    }

    public List<String> getServiceList() {
        return serviceList;
    }

    public String getType() {
        return type;
    }

    /**
     * Setters keep the passed list itself, so later changes made by the caller show through here.
     */
    public void setActivityList(List<String> activityList) {
        this.activityList = activityList;
    }

    public void setAssetsList(List<String> assetsList) {
        this.assetsList = assetsList;
    }

    public void setClassesList(List<String> classesList) {
        this.classesList = classesList;
    }

    public void setJniLibList(List<String> jniLibList) {
        this.jniLibList = jniLibList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPermissionList(List<String> permissionList) {
        this.permissionList = permissionList;
    }

    public void setProviderList(List<Pair<String, String>> providerList) {
        this.providerList = providerList;
    }

    public void setReceiverList(List<String> receiverList) {
        this.receiverList = receiverList;
    }

    public void setResList(List<Pair<String, String>> resList) {
        this.resList = resList;
    }

    public void setServiceList(List<String> serviceList) {
        this.serviceList = serviceList;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists are printed through their own toString, so every entry appears in the text.
        return "AdResource{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", packageName='" + packageName + '\'' +
                ", permissionList=" + permissionList +
                ", activityList=" + activityList +
                ", serviceList=" + serviceList +
                ", receiverList=" + receiverList +
                ", providerList=" + providerList +
                ", classesList=" + classesList +
                ", assetsList=" + assetsList +
                ", jniLibList=" + jniLibList +
                ", resList=" + resList +
                '}';
    }
}
