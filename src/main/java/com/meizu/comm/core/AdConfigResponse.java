package com.meizu.comm.core;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The ad server's answer to a config request: code 100 with data, or another code and a message.
 */
public class AdConfigResponse {
    /**
     * Filled by fastjson through the setters; a field missing from the JSON stays 0 or null.
     */
    private int code;
    private String message;
    private AdConfigData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AdConfigData getData() {
        return data;
    }

    public void setData(AdConfigData data) {
        this.data = data;
    }

    /**
     * One ad type's config: the ad blocks that may serve it.
     */
    public static class AdConfigData implements Serializable {
        /**
         * Kept fixed; changing it makes copies serialized earlier unreadable.
         */
        private static final long serialVersionUID = 2650437321944618236L;
        /**
         * Each block's settings as a loose map, holding whatever value types fastjson parsed.
         */
        private List<Map<String, Object>> blockConfigList;

        public List<Map<String, Object>> getBlockConfigList() {
            return blockConfigList;
        }

        public void setBlockConfigList(List<Map<String, Object>> blockConfigList) {
            this.blockConfigList = blockConfigList;
        }

        @Override
        public String toString() {
            return "AdConfigData{blockConfigList=" + blockConfigList + '}';
        }
    }
}
