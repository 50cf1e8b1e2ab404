// Stand-in for com.htc.hfm.IHfmServiceCallback, the callback binder of the maker's hands-free voice
// service (not in the tree): a binder interface with no calls used by the camera.
package com.htc.hfm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IHfmServiceCallback extends IInterface {
    abstract class Stub extends Binder implements IHfmServiceCallback {
        private static final String DESCRIPTOR = "com.htc.hfm.IHfmServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHfmServiceCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHfmServiceCallback) {
                return (IHfmServiceCallback) local;
            }
            return new IHfmServiceCallback() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
