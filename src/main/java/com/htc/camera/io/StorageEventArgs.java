/*
 * Event arguments that carry the storage a storage event refers to.
 */
package com.htc.camera.io;

import com.htc.camera.base.EventArgs;

public class StorageEventArgs extends EventArgs
{
    public final IStorage storage;

    public StorageEventArgs(IStorage storage)
    {
        this.storage = storage;
    }
}
