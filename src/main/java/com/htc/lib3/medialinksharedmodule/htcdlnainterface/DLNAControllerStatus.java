/*
 * Carries a snapshot of a remote playback session across process boundaries as an Android
 * Parcelable: renderer id, track metadata, counts and position, play, volume, repeat, mute and
 * shuffle state, plus a second title, play state and content id. Callers fill it through plain
 * setters, or build it from an InternalDLNAControllerStatus with the static converter.
 * getInternalDLNAControllerStatus copies it back the other way, field by field. writeToParcel and
 * readFromParcel must keep one fixed field order, because a Parcel holds values by position only.
 * CREATOR reaches readFromParcel through the Parcel constructor.
 */
package com.htc.lib3.medialinksharedmodule.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.htcdlnainterface.InternalDLNAControllerStatus;

public class DLNAControllerStatus implements Parcelable {

    private String rendererID;
    private String contentTitle;
    private String contentArtist;
    private String contentAlbum;
    private String thumbnailPath;
    private long   fDuration;
    private long   position;
    private long   totalCount;
    private long   currentIndex;
    private int    playState;
    private int    volumeValue;
    private int    repeatState;
    private boolean bMute;
    private boolean bShuffle;
    
    /**
     * These three fields are parceled after the shuffle flag and stand apart from contentTitle and
     * playState. Nothing in this class links the two sets, so each one is set and read on its own.
     */
    private String curDMRContentTitle;
    private int curDMRPlayState;
    private String curContentID;

    public String getRendererId()
    {
        return rendererID;
    }

    public void setRendererId(String rendererID)
    {
        this.rendererID = rendererID;
    }

    public String getContentTitle()
    {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle)
    {
        this.contentTitle = contentTitle;
    }

    public String getContentArtist()
    {
        return contentArtist;
    }

    public void setContentArtist(String contentArtist)
    {
        this.contentArtist = contentArtist;
    }

    public String getContentAlbum()
    {
        return contentAlbum;
    }

    public void setContentAlbum(String contentAlbum)
    {
        this.contentAlbum = contentAlbum;
    }

    public String getThumbnailPath()
    {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath)
    {
        this.thumbnailPath = thumbnailPath;
    }

    public long getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(long totalCount)
    {
        this.totalCount = totalCount;
    }

    public long getCurrentIndex()
    {
        return currentIndex;
    }

    public void setCurrentIndex(long currentIndex)
    {
        this.currentIndex = currentIndex;
    }

    public long getDuration()
    {
        return fDuration;
    }

    public void setDuration(long fDuration)
    {
        this.fDuration = fDuration;
    }

    public long getPosition()
    {
        return position;
    }

    public void setPosition(long position)
    {
        this.position = position;
    }

    public int getPlayState()
    {
        return playState;
    }

    public void setPlayState(int playState)
    {
        this.playState = playState;
    }

    public int getVolumeValue()
    {
        return volumeValue;
    }

    public void setVolumeValue(int volumeValue)
    {
        this.volumeValue = volumeValue;
    }

    public int getRepeatState()
    {
        return repeatState;
    }

    public void setRepeatState(int repeatState)
    {
        this.repeatState = repeatState;
    }

    public boolean getMute()
    {
        return bMute;
    }

    public void setMute(boolean bMute)
    {
        this.bMute = bMute;
    }

    public boolean getShuffle()
    {
        return bShuffle;
    }

    public void setShuffle(boolean bShuffle)
    {
        this.bShuffle = bShuffle;
    }
    
    /**
     * Returns the same field as getShuffle. Both getters exist, and the converters use getShuffle.
     */
    public boolean isShuffle() {
        return bShuffle;
    }
    
    public String getCurDMRContentTitle() {
        return curDMRContentTitle;
    }

    public void setCurDMRContentTitle(String curDMRContentTitle) {
        this.curDMRContentTitle = curDMRContentTitle;
    }

    public int getCurDMRPlayState() {
        return curDMRPlayState;
    }

    public void setCurDMRPlayState(int curDMRPlayState) {
        this.curDMRPlayState = curDMRPlayState;
    }
    
    public String getCurContentID() {
        return curContentID;
    }

    public void setCurContentID(String curContentID) {
        this.curContentID = curContentID;
    }

    /**
     * The Android runtime uses CREATOR to rebuild instances from a Parcel. createFromParcel
     * delegates to the Parcel constructor, which reads the fields back in the order writeToParcel
     * wrote them.
     */
    public static final Creator<DLNAControllerStatus> CREATOR = new Creator<DLNAControllerStatus>() {
        @Override
        public DLNAControllerStatus createFromParcel(Parcel in) {
            return new DLNAControllerStatus(in);
        }

        @Override
        public DLNAControllerStatus[] newArray(int size) {
            return new DLNAControllerStatus[size];
        }
    };

    /**
     * Leaves every String null, every number zero and both flags false until setters or
     * readFromParcel fill them.
     */
    public DLNAControllerStatus()
    {

    }

    /**
     * Reads the fields straight from the parcel's current position, so the parcel must be
     * positioned at data produced by writeToParcel.
     */
    public DLNAControllerStatus(Parcel parcel)
    {
        readFromParcel(parcel);
    }

    /**
     * Zero says the parcel holds no file descriptors; every field is a string or a primitive.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // This write order is the wire format: five strings, the four longs, three ints, the two
        // flags, then the trailing title, play state and content id, seventeen values in all.
        // Adding or moving a field means changing readFromParcel at the same position, or every
        // later field is read from the wrong slot.
        try{
            parcel.writeString(rendererID);
            parcel.writeString(contentTitle);
            parcel.writeString(contentArtist);
            parcel.writeString(contentAlbum);
            parcel.writeString(thumbnailPath);
            parcel.writeLong(totalCount);
            parcel.writeLong(currentIndex);
            parcel.writeLong(fDuration);
            parcel.writeLong(position);
            parcel.writeInt(playState);
            parcel.writeInt(volumeValue);
            parcel.writeInt(repeatState);
            // writeValue stores each flag as a boxed Boolean with a type tag, unlike the int and
            // long fields. readFromParcel must therefore read these two slots with readValue too.
            parcel.writeValue(bMute);
            parcel.writeValue(bShuffle);
            parcel.writeString(curDMRContentTitle);
            parcel.writeInt(curDMRPlayState);
            parcel.writeString(curContentID);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }
    /**
     * Public, so it can also refill an existing instance. It overwrites every field, starting at
     * the parcel's current position.
     */
    public void readFromParcel(Parcel parcel){
        try{
            this.rendererID=parcel.readString();
            this.contentTitle=parcel.readString();
            this.contentArtist=parcel.readString();
            this.contentAlbum=parcel.readString();
            this.thumbnailPath=parcel.readString();
            this.totalCount=parcel.readLong();
            this.currentIndex=parcel.readLong();
            this.fDuration=parcel.readLong();
            this.position=parcel.readLong();
            this.playState=parcel.readInt();
            this.volumeValue=parcel.readInt();
            this.repeatState=parcel.readInt();
            // readValue returns an Object that is cast to Boolean and unboxed. A null here throws
            // a NullPointerException, which the catch below prints, leaving this field and every
            // later field at its earlier value.
            this.bMute=(Boolean)parcel.readValue(null);
            this.bShuffle=(Boolean)parcel.readValue(null);
            this.curDMRContentTitle=parcel.readString();
            this.curDMRPlayState=parcel.readInt();
            this.curContentID=parcel.readString();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a new InternalDLNAControllerStatus and copies all seventeen values into it through
     * its setters. The result is returned even if the catch fires; in that case only the values
     * copied before the exception are set.
     */
    public InternalDLNAControllerStatus getInternalDLNAControllerStatus()
    {
        InternalDLNAControllerStatus mStatus =  new InternalDLNAControllerStatus();
        try{
            mStatus.setRendererId(getRendererId());
            mStatus.setContentTitle(getContentTitle());
            mStatus.setContentArtist(getContentArtist());
            mStatus.setContentAlbum(getContentAlbum());
            mStatus.setThumbnailPath(getThumbnailPath());
            mStatus.setTotalCount(getTotalCount());
            mStatus.setCurrentIndex(getCurrentIndex());
            mStatus.setDuration(getDuration());
            mStatus.setPosition(getPosition());
            mStatus.setPlayState(getPlayState());
            mStatus.setVolumeValue(getVolumeValue());
            mStatus.setRepeatState(getRepeatState());
            mStatus.setMute(getMute());
            mStatus.setShuffle(getShuffle());
            mStatus.setCurDMRContentTitle(getCurDMRContentTitle());
            mStatus.setCurDMRPlayState(getCurDMRPlayState());
            mStatus.setCurContentID(getCurContentID());
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return mStatus;
    }
    /**
     * Reverse of getInternalDLNAControllerStatus: null in gives null out. Otherwise it returns a
     * fresh instance filled from the internal object's getters; any NullPointerException is
     * printed and the partly filled object is still returned.
     */
    public static DLNAControllerStatus getDLNAControllerStatus(InternalDLNAControllerStatus internalStatus){
        if(internalStatus==null){
            return null;
        }else{
            DLNAControllerStatus mStatus=new DLNAControllerStatus();
            try{
                mStatus.setRendererId(internalStatus.getRendererId());
                mStatus.setContentTitle(internalStatus.getContentTitle());
                mStatus.setContentArtist(internalStatus.getContentArtist());
                mStatus.setContentAlbum(internalStatus.getContentAlbum());
                mStatus.setThumbnailPath(internalStatus.getThumbnailPath());
                mStatus.setTotalCount(internalStatus.getTotalCount());
                mStatus.setCurrentIndex(internalStatus.getCurrentIndex());
                mStatus.setDuration(internalStatus.getDuration());
                mStatus.setPosition(internalStatus.getPosition());
                mStatus.setPlayState(internalStatus.getPlayState());
                mStatus.setVolumeValue(internalStatus.getVolumeValue());
                mStatus.setRepeatState(internalStatus.getRepeatState());
                mStatus.setMute(internalStatus.getMute());
                mStatus.setShuffle(internalStatus.getShuffle());
                mStatus.setCurDMRContentTitle(internalStatus.getCurDMRContentTitle());
                mStatus.setCurDMRPlayState(internalStatus.getCurDMRPlayState());
                mStatus.setCurContentID(internalStatus.getCurContentID());
            }catch(NullPointerException e){
                e.printStackTrace();
            }
            return mStatus;
        }
    }

}
