// Stand-in for com.htc.lib1.a.a (a shortened name in the maker's lib1 storage library, not in the
// tree): a() is the phone's own storage, b() the removable volumes, taken from the platform.
package com.htc.lib1.a;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class a {
    public static File a(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    public static File[] b(Context context) {
        List<File> volumes = new ArrayList<File>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volume.isRemovable() && volume.getDirectory() != null) {
                volumes.add(volume.getDirectory());
            }
        }
        return volumes.toArray(new File[volumes.size()]);
    }
}
