/*
 * Client-side proxy that turns each IDTCPService call into a synchronous Binder transaction on the
 * wrapped IBinder. Each method obtains a request and a reply Parcel and writes the interface token
 * and its arguments in declaration order. It then calls transact with a fixed code (1 register, 2
 * FillBuffer, 3 setFileSize, 4 start, 5 stop) and flag 0, and readException rethrows any exception
 * the service reported. Both parcels are recycled in finally, so they return to the pool even when
 * transact throws.
 */
package com.melmelio.dtcpmiddlelayer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IDTCPService$Stub$Proxy
  implements IDTCPService
{
  /**
   * Remote binder, set once in the constructor and never reassigned; asBinder returns it.
   */
  private IBinder mRemote;

  IDTCPService$Stub$Proxy(IBinder paramIBinder)
  {
    this.mRemote = paramIBinder;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public void FillBuffer(long paramLong, int paramInt, byte[] paramArrayOfByte)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.melmelio.dtcpmiddlelayer.IDTCPService");
      localParcel1.writeLong(paramLong);
      localParcel1.writeInt(paramInt);
      localParcel1.writeByteArray(paramArrayOfByte);
      this.mRemote.transact(2, localParcel1, localParcel2, 0);
      // readException must come before the buffer is read: if the service threw, the exception is
      // rethrown here and the array is left untouched. readByteArray then copies into the caller's
      // own array, so the returned length must equal paramArrayOfByte.length or Parcel throws.
      localParcel2.readException();
      // the service fills the buffer and sends it back in the reply
      localParcel2.readByteArray(paramArrayOfByte);
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  public void registerDTCPServiceCallback(int paramInt, IDTCPServiceCB paramIDTCPServiceCB)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.melmelio.dtcpmiddlelayer.IDTCPService");
      localParcel1.writeInt(paramInt);
      // A null callback is sent as a null binder, which the receiving stub turns back into null
      // through IDTCPServiceCB$Stub.asInterface.
      IBinder localIBinder = paramIDTCPServiceCB != null ? paramIDTCPServiceCB.asBinder() : null;
      localParcel1.writeStrongBinder(localIBinder);
      this.mRemote.transact(1, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  public void setFileSize(long paramLong)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.melmelio.dtcpmiddlelayer.IDTCPService");
      localParcel1.writeLong(paramLong);
      this.mRemote.transact(3, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  public void startDTCPServer()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.melmelio.dtcpmiddlelayer.IDTCPService");
      this.mRemote.transact(4, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  public void stopDTCPServer()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.melmelio.dtcpmiddlelayer.IDTCPService");
      this.mRemote.transact(5, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
}
