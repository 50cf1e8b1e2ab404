package com.htc.camera.io;

/**
 * Storage state.
 */
public enum StorageState 
{
    // unknown state        
    Unknown,
    /** The storage is good and can be access (e.g. writable). */
    OK,
    /** The storage does not existed or not mounted. */
    NoStorage,
    /** The storage is being shared. */
    Shared,
    /** The storage is full. */
    Full,
    /** The storage is read-only. */
    ReadOnly,
}
