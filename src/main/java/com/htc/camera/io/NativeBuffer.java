/*
 * Static native methods over byte arrays and long ids. Each is synchronized on the class, so calls
 * never overlap, and the static block runs CameraNativeLibrary.initialize before first use.
 */
package com.htc.camera.io;

import com.htc.camera.CameraNativeLibrary;

public final class NativeBuffer
{
    private NativeBuffer()
    {
        // Can not be called
    }

    public synchronized static native long add(byte[] data);

    public synchronized static native void clear();

    public synchronized static native byte[] get(long id, boolean getAndRemove);

    public synchronized static native long getSize();

    public synchronized static native void remove(long id);

    static
    {
        CameraNativeLibrary.initialize();
    }
}
