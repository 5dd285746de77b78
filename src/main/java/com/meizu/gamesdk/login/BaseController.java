/*
 * Runs a login request against the game center in one of two ways: startLogin either opens the
 * game center's transfer activity with a callback binder in its extras, or calls connectService,
 * which binds a LoginService through ServiceClient and calls invokeRemote on an AsyncTask thread.
 * Replies from either route are posted to a Handler on the activity's main looper and passed to
 * the abstract onResult, onServiceError and onServiceException that subclasses implement.
 * createExtras and invokeRemote let subclasses supply the request data. loginRequestType,
 * serviceClient and retryReceiver are shared between these steps, and startBindTask uses whichever
 * client connectService built last.
 */
package com.meizu.gamesdk.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.LoginService;
import com.meizu.account.ServiceCallback;
import com.meizu.gamesdk.core.login.service.ServiceClient;
import com.meizu.gamesdk.model.model.GameAppInfo;

public abstract class BaseController extends Controller {
    protected Activity activity;
    protected int loginRequestType;
    protected GameAppInfo appInfo;
    /**
     * Created from the activity's main looper, so every reply passed through runOnHandler reaches
     * the subclass on the main thread, whichever binder or background thread delivered it.
     */
    private Handler handler;
    /**
     * Rebuilt by each connectService call; startBindTask copies the current value when it starts.
     */
    ServiceClient<LoginService> serviceClient;
    /**
     * Set only on the broadcast path of connectService, and the receiver unregisters itself on its
     * first broadcast.
     */
    BroadcastReceiver retryReceiver;

    public BaseController(Activity activity, GameAppInfo appInfo) {
        this.activity = activity;
        handler = new Handler(activity.getMainLooper());
        this.appInfo = appInfo;
        if (activity == null) {
            throw new IllegalArgumentException("activity cant be null!");
        }
    }
    /**
     * Request types 1, 2, 3, 4, 5 and 7 try the transfer activity; any other type, for example 6,
     * goes straight to connectService.
     */
    public final void startLogin(int loginRequestType) {
        this.loginRequestType = loginRequestType;
        if (loginRequestType == 1 || loginRequestType == 2 || loginRequestType == 3 || loginRequestType == 4 || loginRequestType == 5 || loginRequestType == 7) {

        } else {
            connectService(loginRequestType);
            return;
        }
        // Bundle.putBinder exists only from API 18, and game center builds below version code
        // 4008005 also take the bind route; e.g. version 4008004 on API 28 still calls
        // connectService.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || PackageInfoUtil.getVersionCode("com.meizu.gamecenter.service", activity) < 4008005) {
            connectService(loginRequestType);
            return;
        }
        try {
            Intent starterIntent = new Intent();
            starterIntent.setComponent(new ComponentName("com.meizu.gamecenter.service", "com.meizu.account.login.TransferActivity"));
            Bundle bundle = createExtras();
            // A subclass may return null from createExtras; replacing it with an empty bundle
            // keeps the later puts working.
            if (bundle == null) {
                bundle = new Bundle();
            }
            putSystemUiVisibility(bundle);
            // Calls on this stub arrive on a binder thread, so results and errors are posted to
            // the handler, while an intent sent back through onIntent is started at once.
            bundle.putBinder("binder_response", new ServiceCallback.CallbackStub() {
                @Override
                public final void onResult(final Bundle bundle) throws RemoteException {
                    BaseController.this.runOnHandler(new Runnable() {
                        @Override
                        public final void run() {
                            BaseController.this.onResult(bundle);
                        }
                    });
                }

                @Override
                public final void onServiceError(final int errorCode, final String errorMsg) throws RemoteException {
                    BaseController.this.runOnHandler(new Runnable() {
                        @Override
                        public final void run() {
                            BaseController.this.onServiceError(errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public final void onIntent(Bundle bundle) throws RemoteException {
                    if (bundle.containsKey("intent")) {
                        BaseController.this.launchIntent(bundle.getParcelable("intent"));
                    }
                }
            });
            starterIntent.putExtras(bundle);
            launchIntent(starterIntent);
        } catch (Exception e) {
            Log.w("BaseController", e);
            runOnHandler(new Runnable() {
                @Override
                public final void run() {
                    onServiceException();
                }
            });
        }
    }
    /**
     * The default extras are empty; subclasses override this to supply the request fields the
     * transfer activity receives.
     */
    protected Bundle createExtras() {
        return new Bundle();
    }
    private void connectService(int loginRequestType) {
        // Turns the raw IBinder returned by the binding into a LoginService proxy for
        // invokeRemote.
        ServiceClient.BinderConverter binderToServiceConvert = new ServiceClient.BinderConverter() {
            @Override
            public final Object convert(IBinder iBinder) {
                return LoginService.LoginServiceStub.asLoginService(iBinder);
            }
        };
        this.serviceClient = new ServiceClient<>(this.activity, binderToServiceConvert, "com.meizu.account.auth.service", "com.meizu.gamecenter.service", this.activity.getApplication().getPackageName());
        this.loginRequestType = loginRequestType;
        // Game center builds below version code 43, and every request type other than 1 or 2, bind
        // at once; e.g. type 2 on version 50 takes the broadcast path below, while type 3 binds
        // immediately.
        if (PackageInfoUtil.getVersionCode("com.meizu.gamecenter.service", this.activity) < 43 || !(loginRequestType == 1 || loginRequestType == 2)) {
            startBindTask();
            return;
        }
        // Start the game center first and bind once it reports that it is running
        IntentFilter filter = new IntentFilter("com.meizu.gamecenter.service.run");
        this.retryReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Binds once the broadcast arrives and then unregisters, so repeated broadcasts
                // cannot start further bind tasks for this request.
                BaseController.this.startBindTask();
                BaseController.this.activity.getApplicationContext().unregisterReceiver(BaseController.this.retryReceiver);
            }
        };
        // Registered on the application context, the same context onReceive uses to unregister;
        // unregistering through a different context would fail.
        this.activity.getApplicationContext().registerReceiver(this.retryReceiver, filter);
        // This start carries no callback binder, so the only signal back is the broadcast the
        // receiver above waits for.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    ComponentName componentName = new ComponentName("com.meizu.gamecenter.service", "com.meizu.account.login.TransferActivity");
                    Intent starterIntent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK starts the game center's activity in a task of its
                    // own.
                    starterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    starterIntent.setComponent(componentName);
                    BaseController.this.activity.startActivity(starterIntent);
                } catch (Exception e) {
                    Log.w("BaseController", e);
                }
            }
        });
    }

    final void startBindTask() {
        // getService runs off the main thread because it may block while binding. This attempt's
        // client is released in onPostExecute, whatever the outcome, even if a retry has since
        // made a new one.
        final ServiceClient<LoginService> client = this.serviceClient;
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] objArr) {
                // A null service means the binding produced nothing, and the else branch below
                // then decides on the main thread whether to retry.
                LoginService remote = client.getService();
                if (remote != null) {
                    try {
                        BaseController.this.invokeRemote(remote, new ServiceCallback.CallbackStub() {
                            @Override
                            public final void onResult(final Bundle bundle) throws RemoteException {
                                BaseController.this.runOnHandler(new Runnable() {
                                    @Override
                                    public final void run() {
                                        BaseController.this.onResult(bundle);
                                    }
                                });
                            }

                            @Override
                            public final void onServiceError(final int errorCode, final String errorMsg) throws RemoteException {
                                BaseController.this.runOnHandler(new Runnable() {
                                    @Override
                                    public final void run() {
                                        BaseController.this.onServiceError(errorCode, errorMsg);
                                    }
                                });
                            }

                            @Override
                            public final void onIntent(Bundle bundle) throws RemoteException {
                                if (bundle.containsKey("intent")) {
                                    BaseController.this.launchIntent(bundle.getParcelable("intent"));
                                }
                            }
                        });
                    } catch (RemoteException e) {
                        // A RemoteException from invokeRemote is logged and reported as
                        // onServiceException.
                        Log.w("BaseController", e);
                        BaseController.this.runOnHandler(new Runnable() {
                            @Override
                            public final void run() {
                                BaseController.this.onServiceException();
                            }
                        });
                    }
                } else {
                    BaseController.this.runOnHandler(new Runnable() {
                        @Override
                        public final void run() {
                            // With the inherited retry flag set, the whole login restarts through
                            // startLogin with retryRequestType, so the route is chosen again;
                            // otherwise the failure is reported.
                            if (BaseController.this.retry) {
                                BaseController.this.startLogin(BaseController.this.retryRequestType);
                            } else {
                                BaseController.this.onServiceException();
                            }
                        }
                    });
                }
                // The task produces no value; onPostExecute only releases the client.
                return null;
            }

            @Override
            protected final void onPostExecute(Object obj) {
                client.release();
            }
        }.execute(new Void[0]);
    }

    /**
     * Starts both the transfer activity and any intent the remote side sends through onIntent, and
     * turns a failed start into onServiceException.
     */
    private void launchIntent(Intent intent) {
        try {
            this.activity.startActivity(intent);
        } catch (Exception e) {
            Log.w("BaseController", e);
            runOnHandler(new Runnable() {
                @Override
                public final void run() {
                    onServiceException();
                }
            });
        }
    }

    /**
     * Always posts, even from the main thread, so the callback runs after the current work rather
     * than inside it.
     */
    private void runOnHandler(Runnable runnable) {
        this.handler.post(runnable);
    }

    /**
     * Runs on the AsyncTask thread with a bound service; implementations must pass the given
     * callback to the service, since on the bind route it is the only path back to onResult and
     * onServiceError.
     */
    protected abstract void invokeRemote(LoginService loginService, ServiceCallback serviceCallback) throws RemoteException;

    /**
     * onResult, onServiceError and onServiceException are only ever called through runOnHandler,
     * so implementations run on the main thread.
     */
    protected abstract void onResult(Bundle bundle);

    protected abstract void onServiceError(int errorCode, String errorMsg);

    protected abstract void onServiceException();

    /**
     * Re-runs the bind with the last client built by connectService rather than building a new
     * one.
     */
    @Override
    protected final void onRetry() {
        Log.i("BaseController", "retry bind service");
        startBindTask();
    }

    /**
     * Reads the decor view's systemUiVisibility flags, so the activity must have a window; they
     * are sent under the systemUiVisibility key.
     */
    protected final void putSystemUiVisibility(Bundle bundle) {
        bundle.putInt("systemUiVisibility", this.activity.getWindow().getDecorView().getSystemUiVisibility());
    }

}
