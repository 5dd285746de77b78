/*
 * Turns the game center's replies into MzLoginListener callbacks and keeps PlatformAccount's
 * account info in step with the outcome. A reply counts as a login only when it carries
 * accountName, accountUid and authToken. In that case the account is stored before the listener
 * hears of it, and each reported failure clears the stored account first. createExtras and
 * invokeRemote build the same request fields for the activity route and the bind route.
 */
package com.meizu.gamesdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.LoginService;
import com.meizu.account.ServiceCallback;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.model.model.LoginResultCode;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.platform.PlatformAccount;

public final class LoginController extends BaseController {
    /**
     * Required; the constructor rejects null, after the base constructor has run.
     */
    private MzLoginListener loginListener;

    public LoginController(Activity activity, MzLoginListener loginListener, GameAppInfo appInfo) {
        super(activity, appInfo);
        this.loginListener = loginListener;
        if (this.loginListener == null) {
            throw new IllegalArgumentException("MzLoginListener cant be null!");
        }
    }
    @Override
    protected final void onResult(Bundle bundle) {
        // All three keys must be present; a reply lacking any of them but carrying retry restarts
        // the login as type 1 without telling the listener, e.g. a bundle holding only retry.
        if (!bundle.containsKey("accountName") || !bundle.containsKey("accountUid") || !bundle.containsKey("authToken")) {
            if (bundle.containsKey("retry")) {
                startLogin(1);
                return;
            }
            // Cleared before reporting so a failed attempt does not leave an earlier account in
            // place.
            PlatformAccount.getInstance().setAccountInfo(null);
            // The message is "unknown exception".
            this.loginListener.onLoginResult(LoginResultCode.LOGIN_ERROR_UNKNOWN, null, "未知异常");
            return;
        }
        String accountName = bundle.getString("accountName");
        String accountUid = bundle.getString("accountUid");
        String authToken = bundle.getString("authToken");
        MzAccountInfo mzAccountInfo = new MzAccountInfo(accountName, accountUid, authToken);
        // Request type 5 also needs game center 4005000 or newer; older builds fail with
        // LOGIN_ERROR_VERSION_TOO_LOW ("framework version too low") even after a successful login.
        if (this.loginRequestType == 5 && PackageInfoUtil.getVersionCode("com.meizu.gamecenter.service", this.activity) < 4005000) {
            PlatformAccount.getInstance().setAccountInfo(null);
            this.loginListener.onLoginResult(LoginResultCode.LOGIN_ERROR_VERSION_TOO_LOW, null, "星河游戏框架版本过低");
            return;
        }
        // Stored before the callback, so the listener can read the account from PlatformAccount
        // straight away.
        PlatformAccount.getInstance().setAccountInfo(mzAccountInfo);
        this.loginListener.onLoginResult(LoginResultCode.LOGIN_SUCCESS, mzAccountInfo, null);
    }
    @Override
    protected final void onServiceError(int errorCode, String errorMsg) {
        Log.e("LoginController", "service error : " + errorMsg + " , " + errorCode);
        PlatformAccount.getInstance().setAccountInfo(null);
        // The service's code goes through LoginResultCode.fixCode, and its message reaches the
        // listener unchanged.
        this.loginListener.onLoginResult(LoginResultCode.fixCode(errorCode), null, errorMsg);
    }
    @Override
    protected final void onServiceException() {
        Log.e("LoginController", "service exception");
        PlatformAccount.getInstance().setAccountInfo(null);
        // The message is "game service exception".
        this.loginListener.onLoginResult(LoginResultCode.LOGIN_ERROR_SERVICE, null, "游戏服务发生异常");
    }
    @Override
    protected final void invokeRemote(LoginService loginService, ServiceCallback serviceCallback) throws RemoteException {
        Bundle bundle = new Bundle();
        // is_pay_game is set only for request type 5.
        if (this.loginRequestType == 5) {
            bundle.putBoolean("is_pay_game", true);
        }
        String packageName = this.activity.getPackageName();
        bundle.putString("packageName", packageName);
        bundle.putString("appid", this.appInfo.getAppId());
        bundle.putString("appkey", this.appInfo.getAppKey());
        // vc and vn describe the calling app's own package and are sent as strings.
        bundle.putString("vc", String.valueOf(PackageInfoUtil.getVersionCode(packageName, this.activity)));
        bundle.putString("vn", String.valueOf(PackageInfoUtil.getVersionName(packageName, this.activity)));
        bundle.putString("update_path", UpdateInfo.path);
        bundle.putInt("login_request_type", this.loginRequestType);
        putSystemUiVisibility(bundle);
        loginService.invoke(bundle, serviceCallback);
    }
    @Override
    protected final Bundle createExtras() {
        Bundle bundle = new Bundle();
        bundle.putInt("transaction_type", 10001);
        if (this.loginRequestType == 5) {
            bundle.putBoolean("is_pay_game", true);
        }
        String packageName = this.activity.getPackageName();
        bundle.putString("packageName", packageName);
        bundle.putString("appid", this.appInfo.getAppId());
        bundle.putString("appkey", this.appInfo.getAppKey());
        bundle.putString("vc", String.valueOf(PackageInfoUtil.getVersionCode(packageName, this.activity)));
        bundle.putString("vn", String.valueOf(PackageInfoUtil.getVersionName(packageName, this.activity)));
        bundle.putString("update_path", UpdateInfo.path);
        bundle.putInt("login_request_type", this.loginRequestType);
        return bundle;
    }
}
