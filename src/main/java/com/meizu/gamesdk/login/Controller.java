package com.meizu.gamesdk.login;

/**
 * Base of the game center controllers: whether a login that got no service starts again, and as
 * which request type.
 */
public abstract class Controller {
    protected boolean retry;
    protected int retryRequestType;

    /**
     * Each controller decides how its login starts again.
     */
    protected abstract void onRetry();
}
