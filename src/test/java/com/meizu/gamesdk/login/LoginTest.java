/*
 * Tests LoginController's two ways to reach a game center login: starting an activity, or binding
 * the game center's login service. installGameCenter sets up Robolectric's package manager at a
 * chosen version code and wires an IBinder to the login action's bind. Results are read from the
 * Result listener and the PlatformAccount singleton, which setUp clears. Scripted records each
 * request and holds its callback, so a test answers requests one by one. awaitResult and
 * Scripted.next drive the main looper by hand, each with a 10 s deadline.
 */
package com.meizu.gamesdk.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.meizu.account.LoginService;
import com.meizu.account.ServiceCallback;
import com.meizu.gamecenter.service.GameCenter;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.model.model.LoginResultCode;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.platform.PlatformAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Every controller gets this app. Its app id is what markBought records for the paid-game
     * test.
     */
    static final GameAppInfo APP = new GameAppInfo("game-1", "key-1");
    private Activity activity;
    private Result result;

    /** The listener's last answer. */
    static class Result implements MzLoginListener {
        /**
         * Integer rather than int so that null means not answered yet. awaitResult polls for it,
         * and tests set it back to null before a second login.
         */
        Integer code;
        MzAccountInfo account;

        @Override
        public void onLoginResult(int code, MzAccountInfo accountInfo, String errorMsg) {
            this.code = code;
            this.account = accountInfo;
            System.out.println("onLoginResult code=" + code + " account=" + accountInfo + " msg=" + errorMsg);
        }
    }

    /** The host's part: the game center installed at this version, its login service bound to service. */
    static void installGameCenter(int versionCode, IBinder service) {
        // A minimal PackageInfo. Installing the same package name again replaces the earlier one,
        // so a test can change the version mid-test.
        PackageInfo info = new PackageInfo();
        info.packageName = GameCenter.PACKAGE;
        info.versionCode = versionCode;
        info.versionName = "v" + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GameCenter.PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // bindService for an intent equal to the login action with this package gets this
        // component and binder. A null binder is used where binding must fail.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(GameCenter.LOGIN_ACTION).setPackage(GameCenter.PACKAGE),
                new ComponentName(GameCenter.PACKAGE, "com.meizu.account.auth.AuthService"), service);
    }

    /** Runs the main looper until the listener is answered, or 10 s pass. */
    static void awaitResult(Result result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (result.code == null && System.currentTimeMillis() < end) {
            // idle runs every task due now on the main looper. The short sleep gives work on other
            // threads time to progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A login service that records each request; the test answers it later, as a remote service would. */
    static class Scripted extends LoginService.LoginServiceStub {
        final List<Bundle> requests = new CopyOnWriteArrayList<>();
        /**
         * Only the latest callback is held, so a second request before next is called replaces the
         * first.
         */
        volatile ServiceCallback pending;

        @Override
        public void invoke(Bundle request, ServiceCallback callback) {
            requests.add(request);
            pending = callback;
        }

        /** Runs the main looper until a request came and its binding was released; its callback. */
        ServiceCallback next() throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            // Waits until a request has arrived and the controller has released every binding. If
            // 10 s pass first, it returns whatever is pending, possibly null. Clearing pending
            // makes the next call wait for a fresh request.
            while ((pending == null || !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty())
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            ServiceCallback callback = pending;
            pending = null;
            return callback;
        }
    }

    /**
     * Each key maps to key plus "-value"; for example account("accountUid") holds
     * accountUid=accountUid-value.
     */
    static Bundle account(String... keys) {
        Bundle bundle = new Bundle();
        for (String key : keys) bundle.putString(key, key + "-value");
        return bundle;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        result = new Result();
        // PlatformAccount is a singleton, so an account stored by an earlier test would otherwise
        // carry over.
        PlatformAccount.getInstance().setAccountInfo(null);
    }

    private LoginController login(int type) {
        LoginController controller = new LoginController(activity, result, APP);
        controller.startLogin(type);
        return controller;
    }

    @Test
    public void activityRouteLogsInTheGameCenterUser() throws Exception {
        GameCenter gameCenter = new GameCenter("alice", "10001");
        installGameCenter(4008005, gameCenter);
        login(1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // At version 4008005 the controller starts TransferActivity rather than binding.
        assertEquals("com.meizu.account.login.TransferActivity", started.getComponent().getClassName());
        gameCenter.answer(started);
        awaitResult(result);

        assertEquals(0, (int) result.code);
        assertEquals("alice", result.account.getName());
        assertEquals("10001", result.account.getUid());
        assertNotNull(result.account.getToken());
        // The account stored in PlatformAccount equals the one handed to the listener.
        assertEquals(result.account, PlatformAccount.getInstance().getAccountInfo());
    }

    @Test
    public void resultMissingAKeyFailsAndRetryLogsInAgainAsType1() throws Exception {
        Scripted service = new Scripted();
        installGameCenter(42, service);
        // An account is stored before the login, so the later null shows that a failed login
        // clears it.
        PlatformAccount.getInstance().setAccountInfo(new MzAccountInfo("old", "1", "t"));
        login(3);
        // The reply lacks authToken, and the login fails with 101.
        service.next().onResult(account("accountName", "accountUid"));
        awaitResult(result);
        assertEquals(101, (int) result.code);
        assertNull(PlatformAccount.getInstance().getAccountInfo());

        result.code = null;
        login(3);
        // A reply holding only "retry" makes the controller send a second request. Here that is
        // the third recorded, index 2, and it carries login_request_type 1 although the login was
        // type 3.
        service.next().onResult(account("retry"));
        service.next().onResult(account("accountName", "accountUid", "authToken"));
        awaitResult(result);

        assertEquals(0, (int) result.code);
        assertEquals(1, service.requests.get(2).getInt("login_request_type"));
    }

    @Test
    public void retryAnsweredAtOnceReleasesEveryBinding() throws Exception {
        // Answers inside invoke, before it returns: the first request gets "retry", the second a
        // complete account.
        Scripted service = new Scripted() {
            @Override
            public void invoke(Bundle request, ServiceCallback callback) {
                super.invoke(request, callback);
                try {
                    callback.onResult(requests.size() == 1 ? account("retry") : account("accountName", "accountUid", "authToken"));
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        };
        installGameCenter(42, service);
        login(3);
        awaitResult(result);
        // Used only to wait until the bindings are released; the returned callback is ignored.
        service.next();

        assertEquals(0, (int) result.code);
        // Exactly two requests: the original and the retry.
        assertEquals(2, service.requests.size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void paidGameNeedsItBoughtAndANewEnoughGameCenter() throws Exception {
        GameCenter gameCenter = new GameCenter("alice", "10001");
        // At version 4005000, and not bought, a type 5 login ends with LOGIN_ERROR_UNKNOWN and no
        // account.
        installGameCenter(4005000, gameCenter);
        login(5);
        awaitResult(result);
        assertEquals(LoginResultCode.LOGIN_ERROR_UNKNOWN, (int) result.code);
        assertNull(result.account);

        gameCenter.markBought(APP.getAppId());
        result.code = null;
        // Now bought, but at version 42 the login ends with 102 and nothing stored.
        installGameCenter(42, gameCenter);
        login(5);
        awaitResult(result);
        assertEquals(102, (int) result.code);
        assertNull(PlatformAccount.getInstance().getAccountInfo());
    }

    @Test
    public void fixCodeKeepsNamedCodesOnly() {
        // LoginResultCode.fixCode keeps 102 and 100 as they are and turns
        // GameCenter.ERROR_NOT_BOUGHT into 101.
        assertEquals(102, LoginResultCode.fixCode(102));
        assertEquals(100, LoginResultCode.fixCode(100));
        assertEquals(101, LoginResultCode.fixCode(GameCenter.ERROR_NOT_BOUGHT));
    }

    @Test
    public void noServiceToBindFailsWith100() throws Exception {
        installGameCenter(42, null);
        // With the login action declared unbindable, bindService fails, and the controller answers
        // 100.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(GameCenter.LOGIN_ACTION);
        login(1);
        awaitResult(result);

        assertEquals(100, (int) result.code);
    }

    @Test
    public void waitsForTheGameCenterToRunBeforeBinding() throws Exception {
        installGameCenter(43, new GameCenter("alice", "10001"));
        login(2);
        // Idling twice with 200 ms between gives delayed or off-thread work a chance to run. The
        // null code and the empty bindings then show the controller is still waiting after
        // starting TransferActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.code);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals("com.meizu.account.login.TransferActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This broadcast is what lets the controller go on to bind and finish the login.
        activity.sendBroadcast(new Intent("com.meizu.gamecenter.service.run"));
        awaitResult(result);

        assertEquals(0, (int) result.code);
    }

    @Test
    public void bothRoutesSendTheSameRequestKeys() throws Exception {
        Scripted service = new Scripted();
        installGameCenter(42, service);
        login(5);
        // Waits for the bind route's request and the unbinding.
        service.next();

        installGameCenter(4008005, service);
        login(5);
        Set<String> activityKeys = new HashSet<>(shadowOf(activity).getNextStartedActivity().getExtras().keySet());
        // transaction_type and binder_response belong to the activity route only. With them
        // removed, the extras must match the bind request's keys exactly.
        activityKeys.remove("transaction_type");
        activityKeys.remove("binder_response");

        assertEquals(service.requests.get(0).keySet(), activityKeys);
        assertTrue(activityKeys.contains("is_pay_game"));
    }
}
