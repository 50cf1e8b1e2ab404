/*
 * Defines the shared shape of a storage slot: a directory path plus content URIs for images and
 * videos, fixed at construction. Subclasses are created once as the public constants, so slots are
 * usually compared by identity.
 */
package com.htc.camera.io;

import android.net.Uri;

import com.htc.camera.StringSerializable;

/**
 * Storage slot.
 */
public abstract class StorageSlot implements StringSerializable
{
    // invalid
    public static final StorageSlot INVALID = new InvalidStorageSlot();
    // external storage
    public static final StorageSlot STORAGE_CARD = new StorageCardSlot();
    // internal storage
    public static final StorageSlot PHONE_STORAGE = new PhoneStorageSlot();
    // Tablet Storage
    public static final StorageSlot TABLET_STORAGE = new TabletStorageSlot();
    // Internal Small storage
    public static final StorageSlot INTERNAL_SMALL_STORAGE = new InternalSmallStorageSlot();
    // TAG
    protected final String TAG;


    // directory path
    public final String directoryPath;
    // Uri for images
    public final Uri imageContentUri;
    // Uri for videos
    public final Uri videoContentUri;
    


    // constructor
    protected StorageSlot(String directoryPath, Uri imageContentUri, Uri videoContentUri)
    {
        // Taken from the runtime class, so each subclass logs under its own simple name.
        this.TAG =  this.getClass().getSimpleName();
        this.directoryPath = directoryPath;
        this.imageContentUri = imageContentUri;
        this.videoContentUri = videoContentUri;
    }


    public String getSerial() {
        // The base slot has no serial and always returns null.
        return null;
    }


}
