/*
 * The Java that the Android SDK's aidl tool makes from IEngineTaskServiceAIDL.aidl (the build has no aidl step).
 */
package com.ixrenix.apaas.engine;

/**
 * Exposes one call across processes, getUserMbcode, which returns a string from the service side.
 */
public interface IEngineTaskServiceAIDL extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.ixrenix.apaas.engine.IEngineTaskServiceAIDL {
        private static final java.lang.String DESCRIPTOR = "com.ixrenix.apaas.engine.IEngineTaskServiceAIDL";

        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process gets
            // it back directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object in the same process. Otherwise it
         * returns a Proxy that sends each call through transact.
         */
        public static com.ixrenix.apaas.engine.IEngineTaskServiceAIDL asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof com.ixrenix.apaas.engine.IEngineTaskServiceAIDL) {
                return (com.ixrenix.apaas.engine.IEngineTaskServiceAIDL) iin;
            }
            return new com.ixrenix.apaas.engine.IEngineTaskServiceAIDL.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                // enforceInterface checks the token the Proxy wrote first and throws
                // SecurityException if it differs. The reply is written as a no-exception marker
                // followed by the string, which is the order the Proxy reads it back in.
                case TRANSACTION_getUserMbcode: {
                    data.enforceInterface(descriptor);
                    String _result = this.getUserMbcode();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements com.ixrenix.apaas.engine.IEngineTaskServiceAIDL {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            @Override
            public String getUserMbcode() throws android.os.RemoteException {
                // Both parcels come from the shared pool. They are recycled in finally, so they go
                // back even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    // The interface token must be written before anything else, because the stub's
                    // enforceInterface reads it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous: it blocks until the service replies.
                    mRemote.transact(Stub.TRANSACTION_getUserMbcode, _data, _reply, 0);
                    // Rethrows here any exception the service wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * The code is the first user transaction code plus 0. The Stub and the Proxy must agree on
         * it, or the call falls to the default branch.
         */
        static final int TRANSACTION_getUserMbcode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    String getUserMbcode() throws android.os.RemoteException;
}
