/*
 * Binder IPC contract with two no-argument, no-result calls that start and cancel a location task.
 * A service extends Stub and implements both methods; a client passes the IBinder it receives to
 * asInterface, which returns the local object in the same process or a Proxy that turns each call
 * into a transaction. Both sides rely on the same descriptor string and transaction codes, and
 * Default supplies do-nothing implementations.
 */
package com.ixrenix.quarora;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DaemonTaskManager extends IInterface {

    public abstract class Stub extends Binder implements DaemonTaskManager {

        /**
         * Transaction codes shared by Proxy and onTransact; changing one side alone sends calls to
         * the wrong method or to the superclass.
         */
        static final int TRANSACTION_cancelLocationTask = 2;

        static final int TRANSACTION_executeLocationTask = 1;

        private static final String DESCRIPTOR = "com.ixrenix.quarora.DaemonTaskManager";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so
            // same-process callers skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static DaemonTaskManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && iIn instanceof DaemonTaskManager) {
                return (DaemonTaskManager) iIn;
            }
            // A remote binder, or a local one of another type, is wrapped in a new Proxy on every
            // call.
            return new Proxy(obj);
        }

        public static DaemonTaskManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Once a fallback is set, any further call throws, even with null; before that, a null
         * argument is rejected with false.
         */
        public static boolean setDefaultImpl(DaemonTaskManager impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; answering it lets
                // callers check which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_executeLocationTask:
                    // Parcels whose interface token does not match DESCRIPTOR are rejected with a
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    this.executeLocationTask();
                    // An empty exception header tells the proxy's readException that the call
                    // succeeded.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelLocationTask:
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelLocationTask();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements DaemonTaskManager {
            public static DaemonTaskManager sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void executeLocationTask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a fallback is set, the call goes to the default
                    // implementation instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_executeLocationTask, _data, _reply, 0);
                    if (_status == false && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().executeLocationTask();
                        return;
                    } else {
                        _reply.readException();
                    }
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // and exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelLocationTask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelLocationTask, _data, _reply, 0);
                    if (_status == false && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancelLocationTask();
                        return;
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    void cancelLocationTask() throws RemoteException;

    void executeLocationTask() throws RemoteException;

    /**
     * No-op implementation without a binder, usable as the fallback passed to setDefaultImpl.
     */
    class Default implements DaemonTaskManager {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void executeLocationTask() throws RemoteException {

        }

        @Override
        public void cancelLocationTask() throws RemoteException {

        }
    }


}
