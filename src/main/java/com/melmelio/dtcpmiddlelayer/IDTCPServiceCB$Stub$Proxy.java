/*
 * Proxy that delivers IDTCPServiceCB callbacks to a remote binder as one-way transactions. Each
 * method writes the token and its arguments, passes no reply parcel and uses flag 1, so transact
 * returns without waiting and exceptions thrown by the receiving method never reach the caller.
 * The codes are 1 for onReadByteNotify, 2 for onServiceStartComplete and 3 for
 * onServiceEventNotify. They match the constants in IDTCPServiceCB$Stub rather than the order of
 * declaration.
 */
package com.melmelio.dtcpmiddlelayer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IDTCPServiceCB$Stub$Proxy
  implements IDTCPServiceCB
{
  private IBinder mRemote;

  IDTCPServiceCB$Stub$Proxy(IBinder paramIBinder)
  {
    this.mRemote = paramIBinder;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public void onReadByteNotify(long paramLong1, long paramLong2, int paramInt)
    throws RemoteException
  {
    Parcel localParcel = Parcel.obtain();
    try
    {
      localParcel.writeInterfaceToken("com.melmelio.dtcpmiddlelayer.IDTCPServiceCB");
      localParcel.writeLong(paramLong1);
      localParcel.writeLong(paramLong2);
      localParcel.writeInt(paramInt);
      this.mRemote.transact(1, localParcel, null, 1);
      return;
    }
    finally
    {
      localParcel.recycle();
    }
  }

  public void onServiceEventNotify(int paramInt1, int paramInt2)
    throws RemoteException
  {
    Parcel localParcel = Parcel.obtain();
    try
    {
      localParcel.writeInterfaceToken("com.melmelio.dtcpmiddlelayer.IDTCPServiceCB");
      localParcel.writeInt(paramInt1);
      localParcel.writeInt(paramInt2);
      this.mRemote.transact(3, localParcel, null, 1);
      return;
    }
    finally
    {
      localParcel.recycle();
    }
  }

  public void onServiceStartComplete()
    throws RemoteException
  {
    Parcel localParcel = Parcel.obtain();
    try
    {
      localParcel.writeInterfaceToken("com.melmelio.dtcpmiddlelayer.IDTCPServiceCB");
      this.mRemote.transact(2, localParcel, null, 1);
      return;
    }
    finally
    {
      localParcel.recycle();
    }
  }
}
