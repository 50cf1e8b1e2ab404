/*
 * Declares the five operations of a Binder service; their transaction codes 1 to 5 are fixed in
 * IDTCPService$Stub and its proxy.
 */
package com.melmelio.dtcpmiddlelayer;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDTCPService extends IInterface
{
  void FillBuffer(long paramLong, int paramInt, byte[] paramArrayOfByte)
    throws RemoteException;

  void registerDTCPServiceCallback(int paramInt, IDTCPServiceCB paramIDTCPServiceCB)
    throws RemoteException;

  void setFileSize(long paramLong)
    throws RemoteException;

  void startDTCPServer()
    throws RemoteException;

  void stopDTCPServer()
    throws RemoteException;
}
