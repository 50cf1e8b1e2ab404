package com.htc.camera.io;

/**
 * Storage type.
 */
public enum StorageType
{
    /**
     * Placeholder for storage that cannot be classified.
     */
    INVALID, 
    /** Internal storage that always exists. */
    INTERNAL, 
    /** Storage that can be removed like SD card. */
    EXTERNAL,
}
