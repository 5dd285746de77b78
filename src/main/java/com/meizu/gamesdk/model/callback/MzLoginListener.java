package com.meizu.gamesdk.model.callback;

import com.meizu.gamesdk.model.model.MzAccountInfo;

/**
 * A login's result, on the main thread: code 0 with the account, or an error code and message.
 */
public interface MzLoginListener {
    void onLoginResult(int code, MzAccountInfo accountInfo, String errorMsg);
}
