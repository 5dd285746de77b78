/*
 * Binder interface by which the service answers a login. onResult and onIntent each carry a
 * Bundle; onServiceError carries an int code and a message. CallbackStub is the receiving side: it
 * dispatches the three transaction codes, checks the interface token for each, and writes a
 * no-exception reply. Its Proxy is the sending side. request starts each parcel with the token,
 * the method writes its arguments, and call performs the blocking transact and recycles both
 * parcels. asCallback turns a binder into the local stub or into a Proxy.
 */
package com.meizu.account;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The game center's answer to a login: a Binder interface, as AIDL would give it.
 */
public interface ServiceCallback extends IInterface {
    void onResult(Bundle bundle) throws RemoteException;

    void onServiceError(int errorCode, String errorMsg) throws RemoteException;

    void onIntent(Bundle bundle) throws RemoteException;

    abstract class CallbackStub extends Binder implements ServiceCallback {
        private static final String DESCRIPTOR = "com.meizu.account.ServiceCallback";
        /**
         * Codes run in sequence from FIRST_CALL_TRANSACTION and both sides use these constants.
         * Reordering them changes which method a given code reaches.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onServiceError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onIntent = IBinder.FIRST_CALL_TRANSACTION + 2;

        public CallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The callback behind a binder: itself when local, else a proxy; null for null.
         */
        public static ServiceCallback asCallback(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ServiceCallback) {
                return (ServiceCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // An unknown code falls to Binder's default handling and returns before the reply
            // write below.
            switch (code) {
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    onResult(data.readBundle(getClass().getClassLoader()));
                    break;
                case TRANSACTION_onServiceError:
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the Proxy wrote them: the int first, then the string.
                    onServiceError(data.readInt(), data.readString());
                    break;
                case TRANSACTION_onIntent:
                    data.enforceInterface(DESCRIPTOR);
                    onIntent(data.readBundle(getClass().getClassLoader()));
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Reached only after one of the three known cases.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ServiceCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Takes ownership of data: it is recycled in finally along with reply, so callers must
             * not touch it afterwards.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Each call's parcel starts with the descriptor token, which enforceInterface checks
             * on the receiving side.
             */
            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel data = request();
                data.writeBundle(bundle);
                call(TRANSACTION_onResult, data);
            }

            @Override
            public void onServiceError(int errorCode, String errorMsg) throws RemoteException {
                Parcel data = request();
                data.writeInt(errorCode);
                data.writeString(errorMsg);
                call(TRANSACTION_onServiceError, data);
            }

            @Override
            public void onIntent(Bundle bundle) throws RemoteException {
                Parcel data = request();
                data.writeBundle(bundle);
                call(TRANSACTION_onIntent, data);
            }
        }
    }
}
