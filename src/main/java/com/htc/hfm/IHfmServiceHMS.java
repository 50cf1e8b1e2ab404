/*
 * Defines a Binder IPC contract for a remote service together with both ends of its transport.
 * Callers get an implementation through Stub.asInterface, which returns the local object when the
 * binder lives in the same process and otherwise wraps the binder in a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel, sends it under a numeric transaction
 * code, then reads back any exception and the result. Stub.onTransact on the service side reverses
 * this: it checks the token, reads the arguments in the same order and calls the abstract method a
 * concrete subclass supplies. The codes and the argument order must stay identical on both ends.
 */
package com.htc.hfm;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method except getAudioPower takes a caller-supplied token string as its first argument,
 * and every method declares RemoteException for a failed Binder call.
 */
public abstract interface IHfmServiceHMS
extends IInterface
{
    public abstract void abort(String token)
    throws RemoteException;

    public abstract int cancelReservation(String token)
    throws RemoteException;

    public abstract String connect(String token, IHfmServiceCallback callback)
    throws RemoteException;

    public abstract void disconnect(String token)
    throws RemoteException;

    public abstract float getAudioPower()
    throws RemoteException;

    public abstract int releaseService(String token)
    throws RemoteException;

    /**
     * The Proxy fixes the wire order as token, serviceName, extras flag with optional bundle,
     * mode, priority, and case 1 of onTransact reads the values back in that same order.
     */
    public abstract int reserveService(String token, String serviceName, Bundle extras, int mode, int priority)
    throws RemoteException;

    public abstract void resetTimeout(String token)
    throws RemoteException;

    public abstract void selectCommand(String token, Speech[] prompts, Speech[] commands, boolean enabled)
    throws RemoteException;

    public abstract void selectWakeupCommand(String token, Speech[] commands)
    throws RemoteException;

    public abstract void setCheckVersionEnabled(String token, boolean enabled)
    throws RemoteException;

    public abstract void setConfidenceLevel(String token, int level)
    throws RemoteException;

    public abstract void setDefaultBluetoothScoEnabled(String token, boolean enabled)
    throws RemoteException;

    public abstract void setDefaultRetryEnabled(String token, boolean enabled)
    throws RemoteException;

    public abstract void setNotificationSoundEnabled(String token, boolean enabled)
    throws RemoteException;

    public abstract void speak(String token, Speech[] speeches, boolean enabled)
    throws RemoteException;

    public abstract void startWakeUpMode(String token, Speech phrase, int mode)
    throws RemoteException;

    public abstract void stopWakeUpMode(String token)
    throws RemoteException;

    public abstract void testWakeUpPhrase(String token, String phrase)
    throws RemoteException;

    /**
     * Service-side base class: a subclass implements the interface methods, and onTransact turns
     * each incoming parcel into a call on one of them.
     */
    public static abstract class Stub extends Binder implements IHfmServiceHMS {
        /**
         * Each Proxy call writes this as the interface token, and each numbered case checks it
         * with enforceInterface, so both ends must use the same string; it is also the reply to
         * the interface-query transaction.
         */
        private static final String DESCRIPTOR = "com.htc.hfm.IHfmServiceHMS";

        /**
         * Returns null for a null binder. Otherwise it prefers the object registered locally under
         * DESCRIPTOR, so same-process callers skip parceling entirely, and for a remote binder it
         * falls back to a new Proxy, creating a fresh one on every such call.
         */
        public static IHfmServiceHMS asInterface(IBinder binder) {
            IHfmServiceHMS hfmServiceHMS = null;
            if (binder == null)
                return hfmServiceHMS;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object of another type registered under the same
            // descriptor from causing a ClassCastException; such a binder is treated as remote
            // instead.
            if ((iInterface != null) && ((iInterface instanceof IHfmServiceHMS)))
                hfmServiceHMS = (IHfmServiceHMS)iInterface;
            else
                hfmServiceHMS = new IHfmServiceHMS.Stub.Proxy(binder);
            return hfmServiceHMS;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean bool = true;
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    String serviceName = data.readString();
                    Bundle extras;
                    // The Proxy writes an int flag before the optional Bundle: nonzero means a
                    // bundle follows, and zero stands for null extras with nothing else written.
                    if (data.readInt() != 0)
                        extras = Bundle.CREATOR.createFromParcel(data);
                    else
                        extras = null;
                    // Java evaluates arguments left to right, so the first readInt yields mode and
                    // the second yields priority, matching the Proxy's write order. Pulling them
                    // into locals in the other order would swap the two.
                    int reserveService = reserveService(token, serviceName, extras, data.readInt(), data.readInt());
                    // writeNoException must come before the result so that the Proxy's
                    // readException finds the exception header first and readInt then lands on the
                    // result.
                    reply.writeNoException();
                    reply.writeInt(reserveService);
                    break;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    int releaseService = releaseService(data.readString());
                    reply.writeNoException();
                    reply.writeInt(releaseService);
                    break;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    int cancelResult = cancelReservation(data.readString());
                    reply.writeNoException();
                    reply.writeInt(cancelResult);
                    break;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    // createTypedArray reads the length that writeTypedArray wrote and returns
                    // null when the Proxy sent a null array.
                    Speech[] speeches = data.createTypedArray(Speech.CREATOR);
                    // Booleans travel as ints. The Proxy writes 1 or 0, and any nonzero value is
                    // read as true.
                    speak(token, speeches, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    Speech[] prompts = data.createTypedArray(Speech.CREATOR);
                    Speech[] commands = data.createTypedArray(Speech.CREATOR);
                    // The prompts array is read first and the commands array second, the same
                    // order in which selectCommand in the Proxy writes them.
                    selectCommand(token, prompts, commands, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                }
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    abort(data.readString());
                    reply.writeNoException();
                    break;
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    Speech phrase;
                    // Uses the same presence flag as the extras in case 1: zero means the Proxy
                    // passed a null phrase and wrote no parcelable body.
                    if (data.readInt() != 0)
                        phrase = Speech.CREATOR.createFromParcel(data);
                    else
                        phrase = null;
                    // Mode is written after the optional phrase, so it is read only once the
                    // phrase body has been fully consumed.
                    startWakeUpMode(token, phrase, data.readInt());
                    reply.writeNoException();
                    break;
                }
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    stopWakeUpMode(data.readString());
                    reply.writeNoException();
                    break;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    // Both strings come from one parcel, and left-to-right evaluation makes the
                    // first readString the token and the second the phrase.
                    testWakeUpPhrase(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    float audioPower = getAudioPower();
                    reply.writeNoException();
                    reply.writeFloat(audioPower);
                    break;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    // The callback arrives as a raw binder and is turned back into an interface
                    // object; the Proxy sends a null binder when the caller passes no callback.
                    IHfmServiceCallback callback = IHfmServiceCallback.Stub.asInterface(data.readStrongBinder());
                    String connectResult = connect(token, callback);
                    reply.writeNoException();
                    reply.writeString(connectResult);
                    break;
                }
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    disconnect(data.readString());
                    reply.writeNoException();
                    break;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    resetTimeout(data.readString());
                    reply.writeNoException();
                    break;
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    setNotificationSoundEnabled(token, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    setDefaultRetryEnabled(token, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                }
                case 16:
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right evaluation reads the token string first and then the level
                    // int, matching the Proxy's write order.
                    setConfidenceLevel(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    Speech[] commands = data.createTypedArray(Speech.CREATOR);
                    selectWakeupCommand(token, commands);
                    reply.writeNoException();
                    break;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    setDefaultBluetoothScoEnabled(token, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                }
                case 19: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    setCheckVersionEnabled(token, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                }
                // This value is IBinder.INTERFACE_TRANSACTION. It is answered with the descriptor
                // alone and without enforceInterface, because the caller is asking which interface
                // this binder implements.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    // Codes outside 1 to 19 and the interface query go to Binder's default
                    // handling, and its return value decides whether the code counts as handled.
                    bool = super.onTransact(code, data, reply, flags);
                    break;
            }
            return bool;
        }

        /**
         * Client side for a remote binder. Each method obtains a data parcel and a reply parcel,
         * fills the data, calls transact with the method's code and flags 0 so that it waits for
         * the reply, then uses readException to rethrow any exception the service reported before
         * reading a result.
         */
        private static class Proxy implements IHfmServiceHMS {
            private IBinder mRemote;

            /**
             * mRemote is the only state. asInterface creates a Proxy only for a non-null binder,
             * so it is never null there.
             */
            Proxy(IBinder remote) { this.mRemote = remote; }

            /**
             * Returns the wrapped remote binder, so passing this proxy along sends the original
             * binder rather than the wrapper.
             */
            @Override
            public IBinder asBinder() { return this.mRemote; }

            @Override
            public void abort(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Code 6 must match case 6 in onTransact; sending a different number would
                    // make the service run another method on these arguments.
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws, and neither parcel is touched after recycling.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int cancelReservation(String token) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    // The result is read before finally runs, so the returned int does not depend
                    // on the recycled reply parcel.
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String connect(String token, IHfmServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    // A null callback is sent as a null binder, and the service side then converts
                    // that binder in case 11.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    this.mRemote.transact(12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float getAudioPower() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    // Only the interface token is sent. The reply carries a float, read with
                    // readFloat to match writeFloat in case 10.
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    float audioPower = reply.readFloat();
                    return audioPower;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public int releaseService(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int reserveService(String token, String serviceName, Bundle extras, int mode, int priority)
            throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(serviceName);
                    // The 1 or 0 flag lets case 1 tell a present bundle from a null one; the
                    // bundle body is written only when the flag is 1.
                    if (extras != null)
                    {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    // Mode is written before priority; case 1 relies on this order when it reads
                    // the two ints.
                    data.writeInt(mode);
                    data.writeInt(priority);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resetTimeout(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    this.mRemote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void selectCommand(String token, Speech[] prompts, Speech[] commands, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Prompts go before commands. writeTypedArray writes a length of -1 for a null
                    // array, which createTypedArray turns back into null.
                    data.writeTypedArray(prompts, 0);
                    data.writeTypedArray(commands, 0);
                    // The boolean is written as 1 or 0 after both arrays, because case 5 reads it
                    // last.
                    data.writeInt(enabled ? 1 : 0);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void selectWakeupCommand(String token, Speech[] commands) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Code 17 pairs with case 17, which reads the token followed by one typed
                    // array.
                    data.writeTypedArray(commands, 0);
                    this.mRemote.transact(17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCheckVersionEnabled(String token, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(enabled ? 1 : 0);
                    // Code 19 pairs with case 19, which reads the token and then the int flag as a
                    // boolean.
                    this.mRemote.transact(19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setConfidenceLevel(String token, int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Level is written after the token as a plain int, read back unchanged by case
                    // 16.
                    data.writeInt(level);
                    this.mRemote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDefaultBluetoothScoEnabled(String token, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(enabled ? 1 : 0);
                    // Code 18 pairs with case 18; the enabled flag goes as 1 or 0.
                    this.mRemote.transact(18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDefaultRetryEnabled(String token, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(enabled ? 1 : 0);
                    // Code 15 pairs with case 15, which reads the token and then the flag.
                    this.mRemote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setNotificationSoundEnabled(String token, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(enabled ? 1 : 0);
                    // Code 14 pairs with case 14, which reads the token and then the flag.
                    this.mRemote.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void speak(String token, Speech[] speeches, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Speeches go before the enabled flag, matching the read order of case 4.
                    data.writeTypedArray(speeches, 0);
                    data.writeInt(enabled ? 1 : 0);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startWakeUpMode(String token, Speech phrase, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    // The phrase uses the same presence-flag scheme as reserveService's extras, so
                    // a null phrase is sent as a single 0.
                    if (phrase != null)
                    {
                        data.writeInt(1);
                        phrase.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    // Mode follows the optional phrase body, so case 7 must finish reading the
                    // phrase before reading this int.
                    data.writeInt(mode);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopWakeUpMode(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Code 8 pairs with case 8, which reads only the token.
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void testWakeUpPhrase(String token, String phrase) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(IHfmServiceHMS.Stub.DESCRIPTOR);
                    data.writeString(token);
                    // The token is written before the phrase, and case 9 reads the two strings in
                    // that order.
                    data.writeString(phrase);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
