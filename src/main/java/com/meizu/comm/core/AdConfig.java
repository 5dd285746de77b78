package com.meizu.comm.core;

/**
 * One ad type's config as handed to the ad loaders.
 */
public class AdConfig {
    /**
     * Used only by toString.
     */
    private final int type;
    private final AdConfigResponse.AdConfigData data;

    public AdConfig(int type, AdConfigResponse.AdConfigData data) {
        this.type = type;
        this.data = data;
    }

    public AdConfigResponse.AdConfigData getData() {
        return data;
    }

    /**
     * Valid when the data holds at least one block config.
     */
    public boolean isValid() {
        // False for null data, a null list or an empty list. A list of empty maps still counts as
        // valid.
        return data != null && data.getBlockConfigList() != null && !data.getBlockConfigList().isEmpty();
    }

    @Override
    public String toString() {
        return "AdConfig{type=" + type + ", data=" + data + '}';
    }
}
