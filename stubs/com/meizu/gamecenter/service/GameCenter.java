/*
 * Stand-in for the game center app (a sign-in service), which can't be had here: its login
 * service answers for the user signed in on it, with a fresh token each time. A paid game's login
 * (is_pay_game) is answered as not bought unless markBought was called for its appid.
 */
package com.meizu.gamecenter.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.account.LoginService;
import com.meizu.account.ServiceCallback;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class GameCenter extends LoginService.LoginServiceStub {
    public static final String PACKAGE = "com.meizu.gamecenter.service";
    public static final String LOGIN_ACTION = "com.meizu.account.auth.service";
    public static final int ERROR_NOT_BOUGHT = 2001;

    private final String accountName;
    private final String accountUid;
    private final Set<String> bought = new CopyOnWriteArraySet<>();

    /**
     * The game center with this user signed in.
     */
    public GameCenter(String accountName, String accountUid) {
        this.accountName = accountName;
        this.accountUid = accountUid;
    }

    public void markBought(String appId) {
        bought.add(appId);
    }

    @Override
    public void invoke(Bundle request, ServiceCallback callback) throws RemoteException {
        if (request.getBoolean("is_pay_game") && !bought.contains(request.getString("appid"))) {
            callback.onServiceError(ERROR_NOT_BOUGHT, "The game is not bought.");
            return;
        }
        Bundle result = new Bundle();
        result.putString("accountName", accountName);
        result.putString("accountUid", accountUid);
        result.putString("authToken", UUID.randomUUID().toString());
        callback.onResult(result);
    }

    /**
     * The activity route: answers the login request that the started intent carries to the
     * intent's binder_response.
     */
    public void answer(Intent started) throws RemoteException {
        Bundle request = started.getExtras();
        invoke(request, ServiceCallback.CallbackStub.asCallback(request.getBinder("binder_response")));
    }
}
