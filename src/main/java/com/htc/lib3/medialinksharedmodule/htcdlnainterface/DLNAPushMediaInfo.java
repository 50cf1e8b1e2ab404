/*
 * Describes one pushed media item so it can cross processes as a Parcelable: media, metadata and
 * thumbnail file paths, a title, and the total and downloaded sizes. The parcel holds the six
 * fields in declaration order. readFromParcel, reached only from the Parcel constructor that
 * CREATOR calls, must read them back in that same order. getInternalDLNAPushMediaInfo and the
 * static getDLNAPushMediaInfo copy all six fields to and from InternalDLNAPushMediaInfo.
 */
package com.htc.lib3.medialinksharedmodule.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.htcdlnainterface.InternalDLNAPushMediaInfo;

/**
 * Holds file paths and sizes for a pushed media item.
 */
public class DLNAPushMediaInfo implements Parcelable{

    /**
     * The file path for media file
     */
    private String mediaFilePath       = null;

    /**
     * The file path for meta data
     */
    private String metaDataFilePath    = null;

    /**
     * The file path for thumbnail
     */
    private String thumbFilePath       = null;

    /**
     * The title of media.
     */
    private String title               = null;

    /**
     * Total file size
     */
    private long totalFileSize         = 0;

    /**
     * Downloaded data size
     */
    private long downloadedSize        = 0;

    public static final Parcelable.Creator<DLNAPushMediaInfo> CREATOR = new Parcelable.Creator<DLNAPushMediaInfo>() {
        @Override
        public DLNAPushMediaInfo createFromParcel(Parcel in) {
            return new DLNAPushMediaInfo(in);
        }

        @Override
        public DLNAPushMediaInfo[] newArray(int size) {
            return new DLNAPushMediaInfo[size];
        }
    };

    /**
     * Paths and title start null and both sizes start at zero, as the field initialisers set them.
     */
    public DLNAPushMediaInfo()
    {
        
    }
    
    /**
     * Expects the parcel positioned at data written by writeToParcel, since fields are read by
     * position, not by name.
     */
    public DLNAPushMediaInfo(Parcel parcel)
    {
        readFromParcel(parcel);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getThumbFilePath()
    {
        return thumbFilePath;
    }

    public void setThumbFilePath(String fileName)
    {
        this.thumbFilePath = fileName;
    }

    public long getDownloadedSize()
    {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize)
    {
        this.downloadedSize = downloadedSize;
    }

    public String getMetaDataFilePath()
    {
        return metaDataFilePath;
    }

    public void setMetaDataFilePath(String metaDataFilePath)
    {
        this.metaDataFilePath = metaDataFilePath;
    }

    public String getMediaFilePath()
    {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath)
    {
        this.mediaFilePath = mediaFilePath;
    }

    public long getTotalFileSize()
    {
        return totalFileSize;
    }

    public void setTotalFileSize(long totalFileSize)
    {
        this.totalFileSize = totalFileSize;
    }

    /**
     * Private, so the only way to fill an instance from a parcel is the Parcel constructor. The
     * order mediaFilePath, metaDataFilePath, thumbFilePath, title, totalFileSize, downloadedSize
     * must match writeToParcel exactly.
     */
    private void readFromParcel(Parcel parcel){
        try{
            this.mediaFilePath=parcel.readString();
            this.metaDataFilePath=parcel.readString();
            this.thumbFilePath=parcel.readString();
            this.title=parcel.readString();
            this.totalFileSize=parcel.readLong();
            this.downloadedSize= parcel.readLong();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * No file descriptors are written, so this returns zero.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the slot layout that readFromParcel expects; the flag argument is not consulted.
     */
    public void writeToParcel(Parcel parcel, int flag) {
        try{
            parcel.writeString(mediaFilePath);
            parcel.writeString(metaDataFilePath);
            parcel.writeString(thumbFilePath);
            parcel.writeString(title);
            parcel.writeLong(totalFileSize);
            parcel.writeLong(downloadedSize);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Copies each value into a new internal object through its setters. The object is returned
     * even if the copy stops early on a NullPointerException.
     */
    public InternalDLNAPushMediaInfo getInternalDLNAPushMediaInfo(){
        InternalDLNAPushMediaInfo internalInfo=new InternalDLNAPushMediaInfo();
        try{
            internalInfo.setMediaFilePath(getMediaFilePath());
            internalInfo.setMetaDataFilePath(getMetaDataFilePath());
            internalInfo.setThumbFilePath(getThumbFilePath());
            internalInfo.setTitle(getTitle());
            internalInfo.setTotalFileSize(getTotalFileSize());
            internalInfo.setDownloadedSize(getDownloadedSize());
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return internalInfo;
    }
    /**
     * Returns null for null input. Otherwise it returns a new instance filled from the internal
     * object's getters; for example, an internal item with totalFileSize 2048 and downloadedSize
     * 512 yields the same 2048 and 512 here.
     */
    public static DLNAPushMediaInfo getDLNAPushMediaInfo(InternalDLNAPushMediaInfo internalInfo){
        if(internalInfo==null){
            return null;
        }else{
            DLNAPushMediaInfo mediaInfo=new DLNAPushMediaInfo();
            try{
                mediaInfo.setMediaFilePath(internalInfo.getMediaFilePath());
                mediaInfo.setMetaDataFilePath(internalInfo.getMetaDataFilePath());
                mediaInfo.setThumbFilePath(internalInfo.getThumbFilePath());
                mediaInfo.setTitle(internalInfo.getTitle());
                mediaInfo.setTotalFileSize(internalInfo.getTotalFileSize());
                mediaInfo.setDownloadedSize(internalInfo.getDownloadedSize());
            }catch(NullPointerException e){
                e.printStackTrace();
            }
            return mediaInfo;
        }
    }
}
