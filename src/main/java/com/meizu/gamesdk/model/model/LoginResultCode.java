package com.meizu.gamesdk.model.model;

/**
 * The codes a login reports to MzLoginListener.
 */
public final class LoginResultCode {
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_ERROR_SERVICE = 100;
    public static final int LOGIN_ERROR_UNKNOWN = 101;
    public static final int LOGIN_ERROR_VERSION_TOO_LOW = 102;

    private LoginResultCode() {
    }

    /**
     * A code named here stays; any other becomes LOGIN_ERROR_UNKNOWN.
     */
    public static int fixCode(int code) {
        // A new constant needs its own case here too, or fixCode turns it into LOGIN_ERROR_UNKNOWN
        // like any other unlisted code, negative ones included.
        switch (code) {
            case LOGIN_SUCCESS:
            case LOGIN_ERROR_SERVICE:
            case LOGIN_ERROR_UNKNOWN:
            case LOGIN_ERROR_VERSION_TOO_LOW:
                return code;
            default:
                return LOGIN_ERROR_UNKNOWN;
        }
    }
}
