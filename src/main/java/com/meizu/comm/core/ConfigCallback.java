package com.meizu.comm.core;

/**
 * Answer of a config load: one of the two methods is called once.
 */
public interface ConfigCallback<T> {
    /**
     * AdRequestManager calls these on its pool thread, not on the thread that asked.
     */
    void onLoadSuccess(T result);

    void onLoadFailed(int errorCode, String errorMsg);
}
