// Stand-in for com.htc.duallensservice.IDuallensService, the binder interface of the maker's
// dual-lens depth service (not in the tree). Stub is the service side; asInterface gives the local
// Stub when the service runs in this process, else a proxy that sends each call as a transaction
// carrying its string arguments.
package com.htc.duallensservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDuallensService extends IInterface {
    void initalizeEngine(String filePath, String client) throws RemoteException;

    void forceWarp(String state) throws RemoteException;

    void resume() throws RemoteException;

    void abort() throws RemoteException;

    abstract class Stub extends Binder implements IDuallensService {
        private static final String DESCRIPTOR = "com.htc.duallensservice.IDuallensService";
        static final int TRANSACTION_initalizeEngine = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_forceWarp = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_resume = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_abort = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDuallensService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDuallensService) {
                return (IDuallensService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_initalizeEngine || code > TRANSACTION_abort) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_initalizeEngine:
                    initalizeEngine(data.readString(), data.readString());
                    break;
                case TRANSACTION_forceWarp:
                    forceWarp(data.readString());
                    break;
                case TRANSACTION_resume:
                    resume();
                    break;
                default:
                    abort();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDuallensService {
            private final IBinder m_Remote;

            Proxy(IBinder remote) {
                m_Remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return m_Remote;
            }

            private void call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    m_Remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void initalizeEngine(String filePath, String client) throws RemoteException {
                call(TRANSACTION_initalizeEngine, filePath, client);
            }

            @Override
            public void forceWarp(String state) throws RemoteException {
                call(TRANSACTION_forceWarp, state);
            }

            @Override
            public void resume() throws RemoteException {
                call(TRANSACTION_resume);
            }

            @Override
            public void abort() throws RemoteException {
                call(TRANSACTION_abort);
            }
        }
    }
}
