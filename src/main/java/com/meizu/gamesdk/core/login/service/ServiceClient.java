package com.meizu.gamesdk.core.login.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds a service by action and package and hands its binder on as T. getService blocks, so it
 * is called off the main thread, where the connection is delivered.
 */
public class ServiceClient<T> {
    private static final String TAG = "ServiceClient";
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    public interface BinderConverter<T> {
        T convert(IBinder binder);
    }

    private final Context context;
    private final BinderConverter<T> converter;
    private final Intent intent;
    /**
     * Counts down once: the first connection releases getService, and later reconnects only update
     * binder.
     */
    private final CountDownLatch connected = new CountDownLatch(1);
    /**
     * volatile because the main thread sets it while another thread waits for it in getService.
     */
    private volatile IBinder binder;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect. The latch stays open, so a later getService returns null
            // unless the service has connected again.
            binder = null;
        }
    };

    /**
     * @param callerPackage the binding app's package, sent to the service as "caller_package"
     */
    public ServiceClient(Context context, BinderConverter<T> converter, String action, String servicePackage, String callerPackage) {
        this.context = context;
        this.converter = converter;
        // Setting the package makes the intent explicit, which bindService needs.
        this.intent = new Intent(action).setPackage(servicePackage).putExtra("caller_package", callerPackage);
    }

    /**
     * The bound service, or null when it can't be bound or does not connect in time.
     */
    public T getService() {
        try {
            // bound stays true even when the wait then fails, so release must still be called to
            // unbind.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // Waits at most ten seconds. A timeout, an interrupt or a dropped connection all give
            // null.
            if (!bound || !connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS) || binder == null) {
                return null;
            }
            return converter.convert(binder);
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /**
     * Unbinds at most once; a second call, or a call after a failed bind, does nothing.
     */
    public void release() {
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
    }
}
