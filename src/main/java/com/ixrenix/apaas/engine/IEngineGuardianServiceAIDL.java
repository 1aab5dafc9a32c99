/*
 * The Java that the Android SDK's aidl tool makes from IEngineGuardianServiceAIDL.aidl (the build has no aidl step).
 */
package com.ixrenix.apaas.engine;

/**
 * Declares no calls of its own, so all a client can do with the binder is check its descriptor.
 */
public interface IEngineGuardianServiceAIDL extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL {
        private static final java.lang.String DESCRIPTOR = "com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL";

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in the same
            // process hands back this object instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when the binder lives in this
         * process. Otherwise it wraps the binder in a Proxy.
         */
        public static com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL) {
                return (com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL) iin;
            }
            return new com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers with the descriptor, so the other side can check which interface the
                // binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }

                // Every other code goes to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only holds the remote binder. With no calls declared, it has nothing to forward.
         */
        private static class Proxy implements com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

        }

    }

}
