package com.meizu.gamesdk.login;

/**
 * Where the game's update is kept, sent with each login request; null while there is none.
 */
public final class UpdateInfo {
    /**
     * Static and unsynchronised: set it before the login requests that read it.
     */
    public static String path;

    private UpdateInfo() {
    }
}
