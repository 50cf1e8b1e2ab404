/*
 * Service-side base class: a subclass implements the five IDTCPService methods, and this class
 * unpacks incoming transactions into calls on them. asInterface returns the same-process object
 * found by queryLocalInterface, or else a new IDTCPService$Stub$Proxy around the remote binder.
 * onTransact checks the token with enforceInterface, reads the arguments in the order the proxy
 * wrote them, calls the method and writes a no-exception header to the reply.
 */
package com.melmelio.dtcpmiddlelayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IDTCPService$Stub extends Binder
  implements IDTCPService
{
  public static IDTCPService asInterface(IBinder paramIBinder)
  {
    if (paramIBinder == null)
      return null;
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.melmelio.dtcpmiddlelayer.IDTCPService");
    if ((localIInterface != null) && ((localIInterface instanceof IDTCPService)))
      return (IDTCPService)localIInterface;
    return new IDTCPService$Stub$Proxy(paramIBinder);
  }

  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    boolean bool = true;
    switch (paramInt1)
    {
    case 1:
      paramParcel1.enforceInterface("com.melmelio.dtcpmiddlelayer.IDTCPService");
      registerDTCPServiceCallback(paramParcel1.readInt(), IDTCPServiceCB$Stub.asInterface(paramParcel1.readStrongBinder()));
      paramParcel2.writeNoException();
      break;
    case 2:
      paramParcel1.enforceInterface("com.melmelio.dtcpmiddlelayer.IDTCPService");
      long l = paramParcel1.readLong();
      int i = paramParcel1.readInt();
      byte[] arrayOfByte = paramParcel1.createByteArray();
      FillBuffer(l, i, arrayOfByte);
      paramParcel2.writeNoException();
      // The array is written after the no-exception header because the proxy calls readException
      // before readByteArray. Whatever FillBuffer stored in the array is what the client receives.
      paramParcel2.writeByteArray(arrayOfByte);
      break;
    case 3:
      paramParcel1.enforceInterface("com.melmelio.dtcpmiddlelayer.IDTCPService");
      setFileSize(paramParcel1.readLong());
      paramParcel2.writeNoException();
      break;
    case 4:
      paramParcel1.enforceInterface("com.melmelio.dtcpmiddlelayer.IDTCPService");
      startDTCPServer();
      paramParcel2.writeNoException();
      break;
    case 5:
      paramParcel1.enforceInterface("com.melmelio.dtcpmiddlelayer.IDTCPService");
      stopDTCPServer();
      paramParcel2.writeNoException();
      break;
    case 1598968902:
      // interface transaction: reply with the descriptor
      paramParcel2.writeString("com.melmelio.dtcpmiddlelayer.IDTCPService");
      break;
    default:
      // Other codes go to Binder's default handling, which returns false for codes it does not
      // know.
      bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }
    return bool;
  }
}
