/*
 * Holds a range over a remote playlist and moves it between processes as a Parcelable: direction,
 * start and end index, a filter capability value, container, content and server ids, and a
 * duration in milliseconds. The parcel layout does not follow declaration order. It starts with
 * serverID, contentID and containerID, then filterCapability, durationMillis, startIndex, endIndex
 * and direction, and readFromParcel mirrors writeToParcel slot for slot. The two converter methods
 * copy all eight fields to and from InternalDLNARemotePlaylistInfo.
 */
package com.htc.lib3.medialinksharedmodule.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.htcdlnainterface.InternalDLNARemotePlaylistInfo;

public class DLNARemotePlaylistInfo implements Parcelable {

    /**
     * Direction of the remote playlist range
     */
    private int             direction;
    
    /**
     * Set starting index range
     */
    private long            startIndex;
    
    /**
     * Set ending index range
     */
    private long            endIndex;
    
    /**
     * Set capability of result object
     */
    private int             filterCapability;
    
    /**
     * Container ID
     */
    private String          containerID;
    
    /**
     * Remote Playlist Content ID
     */
    private String          contentID;
    
    /**
     * Remote Playlist duration in milliseconds
     */
    private long            durationMillis;
    
    /**
     * ServerID
     */
    private String          serverID;

    public int getDirection()
    {
        return direction;
    }

    public void setDirection(int direction)
    {
        this.direction = direction;
    }

    public long getEndIndex()
    {
        return endIndex;
    }

    public void setEndIndex(long endIndex)
    {
        this.endIndex = endIndex;
    }

    public long getStartIndex()
    {
        return startIndex;
    }

    public void setStartIndex(long startIndex)
    {
        this.startIndex = startIndex;
    }

    public int getFilterCapability()
    {
        return filterCapability;
    }

    public void setFilterCapability(int filterCapability)
    {
        this.filterCapability = filterCapability;
    }

    public String getContainerID()
    {
        return containerID;
    }

    public void setContainerID(String containerID)
    {
        this.containerID = containerID;
    }

    public String getContentID()
    {
        return contentID;
    }

    public void setContentID(String contentID)
    {
        this.contentID = contentID;
    }

    public long getDurationMillis()
    {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis)
    {
        this.durationMillis = durationMillis;
    }

    public String getServerID()
    {
        return serverID;
    }

    public void setServerID(String serverID)
    {
        this.serverID = serverID;
    }

    /**
     * The Android runtime uses CREATOR to unmarshal this type; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<DLNARemotePlaylistInfo> CREATOR = new Creator<DLNARemotePlaylistInfo>() {
        @Override
        public DLNARemotePlaylistInfo createFromParcel(Parcel in) {
            return new DLNARemotePlaylistInfo(in);
        }

        @Override
        public DLNARemotePlaylistInfo[] newArray(int size) {
            return new DLNARemotePlaylistInfo[size];
        }
    };

    /**
     * All ids start null and all numbers zero. No ordering between startIndex and endIndex is
     * enforced, here or in the setters.
     */
    public DLNARemotePlaylistInfo()
    {
        
    }
    
    /**
     * Reads fields by position, so the parcel must hold exactly what writeToParcel produced,
     * starting at its current position.
     */
    public DLNARemotePlaylistInfo(Parcel parcel)
    {
        readFromParcel(parcel);
    }  
    
    /**
     * This order must stay identical to writeToParcel. For example, swapping startIndex and
     * endIndex in only one of the two methods would turn a 0 to 49 range into 49 to 0 on the
     * receiving side.
     */
    private void readFromParcel(Parcel parcel){
        try{
            this.serverID=parcel.readString();
            this.contentID=parcel.readString();
            this.containerID=parcel.readString();
            this.filterCapability=parcel.readInt();
            this.durationMillis=parcel.readLong();
            this.startIndex=parcel.readLong();
            this.endIndex=parcel.readLong();
            this.direction=parcel.readInt();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Zero, because the parcel carries only strings and primitives.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * serverID leads the layout and direction closes it. A new field has to be added at the same
     * slot on both sides.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        try{
            parcel.writeString(serverID);
            parcel.writeString(contentID);
            parcel.writeString(containerID);
            parcel.writeInt(filterCapability);
            parcel.writeLong(durationMillis);
            parcel.writeLong(startIndex);
            parcel.writeLong(endIndex);
            parcel.writeInt(direction);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Copies the eight values into a new internal object through its setters. On a
     * NullPointerException the trace is printed and the partly filled object is still returned.
     */
    public InternalDLNARemotePlaylistInfo getInternalDLNARemotePlaylistInfo(){
        InternalDLNARemotePlaylistInfo internalPlaylistinfo=new InternalDLNARemotePlaylistInfo();
        try{
            internalPlaylistinfo.setDirection(getDirection());
            internalPlaylistinfo.setEndIndex(getEndIndex());
            internalPlaylistinfo.setStartIndex(getStartIndex());
            internalPlaylistinfo.setFilterCapability(getFilterCapability());
            internalPlaylistinfo.setContainerID(getContainerID());
            internalPlaylistinfo.setContentID(getContentID());
            internalPlaylistinfo.setDurationMillis(getDurationMillis());
            internalPlaylistinfo.setServerID(getServerID());
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return internalPlaylistinfo;
    }
    /**
     * Null maps to null. Otherwise each getter of the internal object feeds the matching setter of
     * a fresh instance.
     */
    public static DLNARemotePlaylistInfo getDLNARemotePlaylistInfo(InternalDLNARemotePlaylistInfo internalinfo){
        if(internalinfo==null){
            return null;
        }else{
            DLNARemotePlaylistInfo publicInfo=new DLNARemotePlaylistInfo();
            try{
                publicInfo.setDirection(internalinfo.getDirection());
                publicInfo.setEndIndex(internalinfo.getEndIndex());
                publicInfo.setStartIndex(internalinfo.getStartIndex());
                publicInfo.setFilterCapability(internalinfo.getFilterCapability());
                publicInfo.setContainerID(internalinfo.getContainerID());
                publicInfo.setContentID(internalinfo.getContentID());
                publicInfo.setDurationMillis(internalinfo.getDurationMillis());
                publicInfo.setServerID(internalinfo.getServerID());
            }catch(NullPointerException e){
                e.printStackTrace();
            }
            return publicInfo;
        }
    }
}
