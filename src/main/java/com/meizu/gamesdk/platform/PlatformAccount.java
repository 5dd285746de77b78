package com.meizu.gamesdk.platform;

import com.meizu.gamesdk.model.model.MzAccountInfo;

/**
 * The account of the last login, or null after a failed one.
 */
public final class PlatformAccount {
    private static final PlatformAccount sInstance = new PlatformAccount();
    /**
     * volatile, so an account set by a login on one thread is seen by readers on another without
     * locking.
     */
    private volatile MzAccountInfo accountInfo;

    private PlatformAccount() {
    }

    public static PlatformAccount getInstance() {
        return sInstance;
    }

    public MzAccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(MzAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }
}
