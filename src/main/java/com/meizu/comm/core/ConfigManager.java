/*
 * Loads and caches the ad configuration for each int ad type. loadConfig first rejects types the
 * server has marked closed, then tries the in-memory copy, then the timed ConfigCache copy, and
 * only then asks AdRequestManager for a fresh one. A network result reaches the caller only when
 * nothing local was delivered, and successful data is written to ConfigCache. Server codes 210 and
 * 3003 are remembered per type in statusCodes and make later loads fail at once until removeConfig
 * clears them.
 */
package com.meizu.comm.core;

import android.util.SparseArray;
import android.util.SparseIntArray;

public final class ConfigManager {

    /**
     * The holder class is initialised on the first getInstance call, and the single instance is
     * built then. JVM class initialisation runs that creation once, even across threads.
     */
    static final class SingletonHolder {
        static final ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    private SparseArray<AdConfigResponse.AdConfigData> configs;
    /**
     * Holds a per-type server status, which is only ever 210 or 3003, as stored by the network
     * callback.
     */
    private SparseIntArray statusCodes;


    private ConfigManager() {
        configs = new SparseArray<>();
        statusCodes = new SparseIntArray();
    }

    private void reportEvent(int type, String event) {
        ReportManager.getInstance().report(new ReportManager.EventBuilder().setAdType(type).setEventCode(event));
    }

    public AdConfigResponse.AdConfigData getConfig(int type) {
        return configs.get(type);
    }

    /**
     * Drops both the memory config and any closed status for the type, so the next loadConfig may
     * reach the network again. A type with neither entry is a no-op.
     */
    public void removeConfig(int type) {
        if (configs != null) {
            int index = configs.indexOfKey(type);
            if (index >= 0) {
                configs.removeAt(index);
            }
        }
        if (statusCodes != null) {
            int index = statusCodes.indexOfKey(type);
            if (index >= 0) {
                statusCodes.removeAt(index);
            }
        }
    }

    /**
     * Writes to memory only when save2Memory is true, but writes to ConfigCache on every call,
     * with a 600-second lifetime. configData is null when this is called from the server-error
     * path.
     */
    private void saveNetworkConfig(AdConfigResponse.AdConfigData configData, int type, boolean save2Memory) {
        if (save2Memory) {
            configs.put(type, configData);
        }
        final int expireTime = (60 * 10);
        AdLogger.debug("MeiZuAds_ConfigManager", "[type=" + type + "] Save network config, updateMemoryCache=" + save2Memory + ", saveTime=" + expireTime + "s.");
        ConfigCache.getInstance().put(getCacheKey(type), configData, expireTime);
    }

    /**
     * Types 1 to 5 each get their own key. Every other type falls to one shared key, so those
     * types overwrite each other's ConfigCache entry.
     */
    private String getCacheKey(int type) {
        switch (type) {
            case 1:
                return "__aggregation_splash_ad_config__";
            case 2:
                return "__aggregation_insert_ad_config__";
            case 3:
                return "__aggregation_video_ad_config__";
            case 4:
                return "__aggregation_native_ad_config__";
            case 5:
                return "__aggregation_banner_ad_config__";
            default:
                return "default_config";
        }
    }

    /**
     * Example: type 3 whose memory config holds two block configs gets onLoadSuccess and returns
     * without a request. Type 1 in the same state also gets onLoadSuccess, but then still requests
     * the network with updateMemoryCache false. The fresh result therefore only refreshes
     * ConfigCache, and the callback hears nothing more.
     */
    public void loadConfig(final int type, String appId, boolean isUseCache, final ConfigCallback<AdConfig> callback) {
        // 检查配置状态
        if (checkClosedState(type, callback)) {
            return;
        }

        boolean handled = false;
        // Cache in memory.
        AdConfigResponse.AdConfigData configData = getConfig(type);
        // The memory copy counts only if it has at least one block config. notifyLocalConfig
        // always returns true, so once this test passes the config is delivered.
        if (configData != null
                && configData.getBlockConfigList() != null
                && configData.getBlockConfigList().size() > 0
                && notifyLocalConfig(type, callback, new AdConfig(type, configData))) {
            // 开屏广告（type=1）仍继续请求网络配置，其余类型直接返回
            if (type != 1) {
                return;
            }
            handled = true;
        }

        // Cached config.
        if (!handled && isUseCache) {
            final String cacheKey = getCacheKey(type);
            // Unlike the memory check, any non-null cached object is accepted without a block-list
            // test. It is copied into memory before delivery.
            configData = (AdConfigResponse.AdConfigData) ConfigCache.getInstance().get(cacheKey);
            if (configData != null) {
                configs.put(type, configData);
                if (notifyLocalConfig(type, callback, new AdConfig(type, configData))) {
                    if (type != 1) {
                        return;
                    }
                    handled = true;
                }
            }
        }

        // Check network.
        loadNetworkConfig(type, appId, !handled, callback);
    }

    /**
     * 检查本地广告配置状态
     */
    private boolean checkClosedState(int type, ConfigCallback<AdConfig> callback) {
        if (null == statusCodes) {
            statusCodes = new SparseIntArray();
        }
        // SparseIntArray.get returns 0 for a missing key, so a type with no recorded status is
        // never treated as closed.
        int code = statusCodes.get(type);
        if (code == 210) {
            if (null != callback) {
                callback.onLoadFailed(5005, "App state is closed.");
            }
            return true;
        }
        if (code == 3003) {
            if (null != callback) {
                callback.onLoadFailed(5006, "Block state is closed.");
            }
            return true;
        }
        return false;
    }

    private boolean notifyLocalConfig(int type, ConfigCallback<AdConfig> callback, AdConfig adConfig) {
        AdLogger.debug("MeiZuAds_ConfigManager", "[type=" + type + "] Local config is effective, complete loading config.");
        AdLogger.debug("MeiZuAds_ConfigManager", "[type=" + type + "] ===> " + adConfig.toString());

        if (null != callback) {
            callback.onLoadSuccess(adConfig);
        }
        return true;
    }

    private void loadNetworkConfig(final int type, String appId, final boolean updateMemoryCache, final ConfigCallback<AdConfig> callback) {
        // Event "01" is reported before every request. Event "02" is reported only when the server
        // answers with code 100 and non-null data.
        reportEvent(type, "01");
        ConfigCallback<AdConfigResponse> responseCallback = new ConfigCallback<AdConfigResponse>() {
            @Override
            public void onLoadSuccess(AdConfigResponse response) {
                if (response.getCode() == 100) {
                    if (response.getData() != null) {
                        reportEvent(type, "02");
                        AdLogger.info("MeiZuAds_ConfigManager", "[type=" + type + "] Load network AD config successfully.");
                        if (updateMemoryCache && null != callback) {
                            callback.onLoadSuccess(new AdConfig(type, response.getData()));
                        }
                        saveNetworkConfig(response.getData(), type, updateMemoryCache);
                    } else {
                        AdLogger.error("MeiZuAds_ConfigManager", "[type=" + type + "] Data returned from server is empty.");
                        if (updateMemoryCache && null != callback) {
                            callback.onLoadFailed(500201, "Data returned from server is empty.");
                        }
                    }
                } else {
                    // Only 210 and 3003 are remembered; from then on checkClosedState fails this
                    // type at once, until removeConfig. Other error codes leave no status, so the
                    // next load retries the network.
                    if (response.getCode() == 210 || response.getCode() == 3003) {
                        statusCodes.put(type, response.getCode());
                    }
                    // When updateMemoryCache is true this also puts null into memory, so getConfig
                    // returns null for the type afterwards.
                    saveNetworkConfig(null, type, updateMemoryCache);
                    AdLogger.error("MeiZuAds_ConfigManager", "[type=" + type + "] Data from server error.," +
                            " error code is " + response.getCode() + ", error message is " + response.getMessage());
                    if (updateMemoryCache) {
                        if (null != callback) {
                            if (response.getCode() == 210) {
                                callback.onLoadFailed(5005, "App state is closed.");
                            } else if (response.getCode() == 3003) {
                                callback.onLoadFailed(5006, "Block state is closed.");
                            } else {
                                callback.onLoadFailed(500101, "Data from server error.");
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed(int errorCode, String errorMsg) {
                // Request-level failures reach only a caller that has had no local config. They
                // record no status, so the type can be retried.
                if (updateMemoryCache && null != callback) {
                    callback.onLoadFailed(errorCode, errorMsg);
                }
            }
        };
        AdRequestManager.getInstance().requestConfig(AdConstants.appContext, type, appId, responseCallback);
    }
}
