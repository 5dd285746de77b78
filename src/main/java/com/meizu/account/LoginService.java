/*
 * Binder interface with one call, invoke, which sends a request Bundle together with a
 * ServiceCallback binder. LoginServiceStub is the receiving side. Its onTransact checks the
 * interface token, reads the bundle and the callback binder in the order the Proxy writes them,
 * then calls invoke. asLoginService returns the stub itself when the binder is in this process.
 * Otherwise it wraps the binder in a Proxy, which marshals the call and blocks until the reply
 * comes.
 */
package com.meizu.account;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The game center's login service: a Binder interface, as AIDL would give it.
 */
public interface LoginService extends IInterface {
    void invoke(Bundle request, ServiceCallback callback) throws RemoteException;

    abstract class LoginServiceStub extends Binder implements LoginService {
        private static final String DESCRIPTOR = "com.meizu.account.LoginService";
        /**
         * The only transaction code here; every other code goes to Binder's own handling.
         */
        static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION;

        public LoginServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder: itself when local, else a proxy; null for null.
         */
        public static LoginService asLoginService(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Finds the object only when attachInterface registered it under this same descriptor
            // in this process.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof LoginService) {
                return (LoginService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_invoke) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Bundle request = data.readBundle(getClass().getClassLoader());
            // A null callback binder reaches invoke as null.
            invoke(request, ServiceCallback.CallbackStub.asCallback(data.readStrongBinder()));
            // Marks a normal return, which the Proxy's readException checks.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements LoginService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void invoke(Bundle request, ServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeBundle(request);
                    // The write order must match onTransact's reads: token, then bundle, then
                    // callback binder.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    // Flags 0 makes this a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_invoke, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from Parcel.obtain's pool. They are recycled here even
                    // when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
