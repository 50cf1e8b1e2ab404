/*
 * Declares three callbacks that a service, through IDTCPServiceCB$Stub$Proxy, sends one-way to the
 * client registered with it.
 */
package com.melmelio.dtcpmiddlelayer;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDTCPServiceCB extends IInterface
{
  void onReadByteNotify(long paramLong1, long paramLong2, int paramInt)
    throws RemoteException;

  void onServiceEventNotify(int paramInt1, int paramInt2)
    throws RemoteException;

  void onServiceStartComplete()
    throws RemoteException;
}
