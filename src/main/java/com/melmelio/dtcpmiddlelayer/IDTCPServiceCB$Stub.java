/*
 * Receiving side of the callback interface: a subclass implements the three IDTCPServiceCB
 * methods, and onTransact unpacks incoming transactions into calls on them. The constructor
 * attaches the object under its descriptor. Because of that, asInterface given this binder in the
 * same process returns the object itself rather than a proxy.
 */
package com.melmelio.dtcpmiddlelayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IDTCPServiceCB$Stub extends Binder
  implements IDTCPServiceCB
{
  private static final String DESCRIPTOR = "com.melmelio.dtcpmiddlelayer.IDTCPServiceCB";
  /**
   * These codes must equal the ones IDTCPServiceCB$Stub$Proxy passes to transact; changing only
   * one side sends a call to the wrong method.
   */
  static final int TRANSACTION_onReadByteNotify = 1;
  static final int TRANSACTION_onServiceEventNotify = 3;
  static final int TRANSACTION_onServiceStartComplete = 2;

  public IDTCPServiceCB$Stub()
  {
    attachInterface(this, "com.melmelio.dtcpmiddlelayer.IDTCPServiceCB");
  }

  public static IDTCPServiceCB asInterface(IBinder paramIBinder)
  {
    if (paramIBinder == null)
      return null;
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.melmelio.dtcpmiddlelayer.IDTCPServiceCB");
    if ((localIInterface != null) && ((localIInterface instanceof IDTCPServiceCB)))
      return (IDTCPServiceCB)localIInterface;
    return new IDTCPServiceCB$Stub$Proxy(paramIBinder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    boolean bool = true;
    switch (paramInt1)
    {
    case 1:
      paramParcel1.enforceInterface("com.melmelio.dtcpmiddlelayer.IDTCPServiceCB");
      // Java evaluates arguments left to right, so the two readLong calls and the readInt consume
      // values in the order the proxy wrote them.
      onReadByteNotify(paramParcel1.readLong(), paramParcel1.readLong(), paramParcel1.readInt());
      break;
    case 2:
      paramParcel1.enforceInterface("com.melmelio.dtcpmiddlelayer.IDTCPServiceCB");
      onServiceStartComplete();
      break;
    case 3:
      paramParcel1.enforceInterface("com.melmelio.dtcpmiddlelayer.IDTCPServiceCB");
      onServiceEventNotify(paramParcel1.readInt(), paramParcel1.readInt());
      break;
    case 1598968902:
      // interface transaction: reply with the descriptor
      paramParcel2.writeString("com.melmelio.dtcpmiddlelayer.IDTCPServiceCB");
      break;
    default:
      bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }
    return bool;
  }
}
