package com.meizu.gamesdk.model.model;

/**
 * The game's appId and appKey from the game center's developer console.
 */
public class GameAppInfo {
    private final String appId;
    private final String appKey;

    /**
     * Both values are stored exactly as given; neither is checked for null or empty.
     */
    public GameAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
