/*
 * Represents one storage directory, internal or external, and answers IStorage property queries
 * for its path, display name, free and total space, availability, FAT32 flag and sort key. Each
 * external directory gets a stable index from a semicolon-separated list kept in settings and
 * cached in a static list shared by all instances. The same directory therefore keeps its index
 * between runs, and the index feeds the StorageKey used by compareTo.
 */
package com.htc.camera.io;

import android.os.StatFs;

import com.htc.camera.CameraApplication;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Settings;
import com.htc.camera.base.BaseObject;
import com.htc.camera.base.PropertyKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Storage extends BaseObject implements IStorage
{
    /**
     * Loaded lazily from settings on the first external lookup and changed only inside the
     * synchronized getExternalStorageIndex.
     */
    private static volatile List<String>    m_ExternalStorageDirectories;
    
    private final File                      m_Directory;
    /**
     * Null until isFAT32 first runs, then holds the cached answer.
     */
    private Boolean                         m_IsFAT32;
    private final StorageKey                m_Key;
    /**
     * An empty string means the path has not been resolved yet; it is filled on the first
     * directory query and reused after that.
     */
    private String                          m_strCanonicalPath = "";

    /**
     * Internal storage always gets index 0; external storage gets its index from the persisted
     * directory list.
     */
    Storage(HTCCamera cameraActivity, File directory, boolean isInternal)
    {
        // Initialize members
        this.m_Directory = directory;

        // Get index of external storage
        if (isInternal)
            this.m_Key = new StorageKey(StorageType.INTERNAL, 0);
        else
            this.m_Key = new StorageKey(StorageType.EXTERNAL, Storage.getExternalStorageIndex(cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS), directory));
    }
    
    @Override
    public int compareTo(IStorage another)
    {
        // A null argument sorts before this storage.
        if (another == null)
            return 1;
        StorageKey anotherKey = another.<StorageKey>getProperty(IStorage.PROPERTY_KEY);
        return this.m_Key.compareTo(anotherKey);
    }

    /**
     * Loads the list once, skipping empty entries and directories that no longer exist. It then
     * scans the list from the end, removes entries whose directory has gone and returns the index
     * of an exact absolute-path match. The backward scan keeps removals from shifting entries that
     * have not been visited yet. Example: with [A, B, C] where B is gone and C is looked up, C
     * matches at index 2 before B is reached.
     */
    private static synchronized int getExternalStorageIndex(Settings settings, File directory)
    {
        // Load external storage from settings
        if (Storage.m_ExternalStorageDirectories == null)
        {
            LOG.V(Storage.class.getSimpleName(), "getExternalStorageIndex() - Load table from settings");
            Storage.m_ExternalStorageDirectories = new ArrayList<String>();
            String directories = settings.getString("pref_external_storage_dir_list");
            LOG.V(Storage.class.getSimpleName(), "getExternalStorageIndex() PREF_EXTERNAL_STORAGE_DIR_LIST - " + directories);
            if (directories != null && directories.length() > 0)
            {
                String[] directoryArray = directories.split(";");
                for (int i = 0; i < directoryArray.length; i++)
                {
                    if (directoryArray[i].length() > 0)
                    {
                        LOG.V(Storage.class.getSimpleName(), "getExternalStorageIndex() - [", Storage.m_ExternalStorageDirectories.size(), "] = ", directoryArray[i]);
                        File tmpFile = new File(directoryArray[i]);
                        if(!tmpFile.exists()){
                            LOG.V(Storage.class.getSimpleName(), "getExternalStorageIndex() - " + directoryArray[i] + " not exist.");
                        } else {
                            Storage.m_ExternalStorageDirectories.add(directoryArray[i]);
                        }
                    }
                }
            }
        }

        // Found in list
        String directoryPath = directory.getAbsolutePath();
        for (int i = Storage.m_ExternalStorageDirectories.size() -1; i >= 0; --i)
        {
            File tmpFile = new File(Storage.m_ExternalStorageDirectories.get(i));
            if(!tmpFile.exists()){
                LOG.V(Storage.class.getSimpleName(), "getExternalStorageIndex() - " + Storage.m_ExternalStorageDirectories.get(i) + " not exist.");
                Storage.m_ExternalStorageDirectories.remove(i);
                LOG.V(Storage.class.getSimpleName(), "getExternalStorageIndex() m_ExternalStorageDirectories size after remove- " + Storage.m_ExternalStorageDirectories.size());
            } else {
                if (directoryPath.equals(Storage.m_ExternalStorageDirectories.get(i)))
                {
                    LOG.V(Storage.class.getSimpleName(), "getExternalStorageIndex() - " + Storage.m_ExternalStorageDirectories.get(i) + " got.");
                    return i;
                }
            }
        }

        // Not found
        int newIndex = Storage.m_ExternalStorageDirectories.size();
        LOG.V(Storage.class.getSimpleName(), "getExternalStorageIndex() - Create new index [", newIndex, "] = ", directoryPath);
        Storage.m_ExternalStorageDirectories.add(directoryPath);

        // Save to resource
        StringBuilder sb = new StringBuilder();
        for (int i = 0, tmpSize = Storage.m_ExternalStorageDirectories.size(); i < tmpSize; ++i)
        {
            if (i > 0)
                sb.append(';');
            sb.append(Storage.m_ExternalStorageDirectories.get(i));
        }
        settings.set("pref_external_storage_dir_list", sb);

        return newIndex;
    }

    private long getFreeSpace()
    {
        try
        {
            // Returns the bytes available to apps on this filesystem, or 0 if the query throws.
            StatFs stat = new StatFs(this.m_Directory.getAbsolutePath());
            long freeSpace = stat.getAvailableBytes();
            return freeSpace;
        }
        catch (Throwable ex)
        {
            LOG.E(TAG, "getFreeSpace() - Fail to get free space of '" + this.m_Directory.getAbsolutePath() + "'", ex);
            return 0;
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public <TValue> TValue getProperty(PropertyKey<TValue> key)
    {
        // Space values are queried fresh on every call, while the path and FAT32 flag are computed
        // once; unknown keys fall back to BaseObject.
        if (key == IStorage.PROPERTY_DIRECTORY)
        {
            if(this.m_strCanonicalPath.isEmpty())
            {
                m_strCanonicalPath = this.m_Directory.getAbsolutePath();
                try
                {
                    // The canonical path resolves symbolic links; if it throws, the absolute path
                    // already assigned is kept.
                    m_strCanonicalPath = this.m_Directory.getCanonicalPath();
                }
                catch (IOException e)
                {
                    LOG.E(TAG, "getCanonicalPath exception");
                }
            }
            return (TValue)m_strCanonicalPath;
        }
        else if (key == IStorage.PROPERTY_DISPLAY_NAME)
            return (TValue)this.toString(false);
        else if (key == IStorage.PROPERTY_FREE_SPACE)
            return (TValue)(Long)this.getFreeSpace();
        else if (key == IStorage.PROPERTY_IS_AVAILABLE)
            return (TValue)(Boolean)this.isAvailable();
        else if (key == IStorage.PROPERTY_IS_FAT32)
            return (TValue)(Boolean)this.isFAT32();
        else if (key == IStorage.PROPERTY_KEY)
            return (TValue)this.m_Key;
        else if (key == IStorage.PROPERTY_TOTAL_SPACE)
            return (TValue)(Long)this.getTotalSpace();
        // Keys not handled above are passed to the base class.
        return super.getProperty(key);
    }

    private long getTotalSpace()
    {
        try
        {
            StatFs stat = new StatFs(this.m_Directory.getAbsolutePath());
            long totalSpace = stat.getTotalBytes();
            return totalSpace;
        }
        catch (Throwable ex)
        {
            LOG.E(TAG, "getTotalSpace() - Fail to get total space of '" + this.m_Directory.getAbsolutePath() + "'", ex);
            return 0;
        }
    }

    /**
     * Any exception while checking the directory counts as unavailable.
     */
    private boolean isAvailable()
    {
        try
        {
            return this.m_Directory.exists() && this.m_Directory.isDirectory();
        }
        catch (Throwable ex) { /*ignore*/ }
        return false;
    }

    /**
     * Scans /proc/mounts, whose lines list device, mount point and filesystem type separated by
     * spaces. The field right after one equal to this directory is compared with the FAT type
     * name. The result is set to false first, so a read error caches false; example: a line whose
     * second field is this path and third is "vfat" gives true.
     */
    private boolean isFAT32()
    {
        if (this.m_IsFAT32 == null)
        {
            this.m_IsFAT32 = false;
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader("/proc/mounts"));
                String targetPath = this.m_Directory.getAbsolutePath();
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    // A cheap substring test skips lines that cannot mention this directory before
                    // they are split.
                    if (line.indexOf(targetPath) == -1)
                        continue;
                    String[] fields = line.split(" ");
                    for (int i = 0; i < fields.length; ++i)
                    {
                        if (targetPath.equals(fields[i]))
                        {
                            if (Storage.FSTYPE_FAT32.equals(fields[i + 1]))
                            {
                                this.m_IsFAT32 = true;
                                break;
                            }
                        }
                    }
                }
            }
            catch (Throwable ex) { /* ignore */ }
            finally
            {
                // The reader is closed on every path.
                FileUtility.closeSilently(reader);
            }
        }
        return this.m_IsFAT32;
    }

    @Override
    public String toString()
    {
        return this.toString(true);
    }

    /**
     * The short form is for logs and adds the path and hash code to an English label; the long
     * form is the localized name returned for the display-name property.
     */
    private String toString(boolean shortName)
    {
        StringBuilder sb = new StringBuilder();
        if (this.m_Key.type == StorageType.INTERNAL)
            sb.append(shortName ? "Phone" : CameraApplication.current().getString(R.string.phone_storage_NEW_60));
        else
            sb.append(String.format(Locale.US, shortName ? "External" : CameraApplication.current().getString(R.string.sd_card_NEW_60)));
        if (shortName)
        {
            sb.append(" (");
            sb.append(this.m_Directory.getAbsolutePath());
            sb.append(", ");
            sb.append(hashCode());
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Filesystem type name as it appears in /proc/mounts.
     */
    private static final String FSTYPE_FAT32 = "vfat";
}
