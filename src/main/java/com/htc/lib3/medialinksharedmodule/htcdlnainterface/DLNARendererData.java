/*
 * Describes one renderer device and passes it between processes as a Parcelable: id, name,
 * thumbnail path, thumbnail icon type, a DTCP-IP support flag, two filter values and an ipAddress
 * long. writeToParcel and readFromParcel share one fixed slot order covering all eight fields. The
 * converters to and from InternalDLNARendererData copy seven of them; thumbnailPath has no
 * accessor here, so only readFromParcel sets it and it is not carried across the conversion.
 * getDLNARendererDataArray applies the single-item converter to a whole array.
 */
package com.htc.lib3.medialinksharedmodule.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.htc.htcdlnainterface.InternalDLNARendererData;

public class DLNARendererData implements Parcelable {
    private String rendererId = null;

    private String rendererName = null;

    private String thumbnailPath = null;

    private int thumbIconType = 0;
    private boolean bSupportDTCPIP = false;
    private int filterType = 0;
    private int filterDTCPType = 0;

    private long ipAddress = 0;

    public int getFilterDTCPType() {
        return filterDTCPType;
    }

    public void setFilterDTCPType(int filterDTCPType) {
        this.filterDTCPType = filterDTCPType;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public boolean isbSupportDTCPIP() {
        return bSupportDTCPIP;
    }

    public void setbSupportDTCPIP(boolean bSupportDTCPIP) {
        this.bSupportDTCPIP = bSupportDTCPIP;
    }

    public long getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(long ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getThumbIconType() {
        return thumbIconType;
    }

    public void setThumbIconType(int thumbIconType) {
        this.thumbIconType = thumbIconType;
    }

    public String getRendererId() {
        return rendererId;
    }

    public void setRendererId(String rendererId) {
        this.rendererId = rendererId;
    }

    public String getRendererName() {
        return rendererName;
    }

    public void setRendererName(String rendererName) {
        this.rendererName = rendererName;
    }

    public static final Creator<DLNARendererData> CREATOR = new Creator<DLNARendererData>() {
        @Override
        public DLNARendererData createFromParcel(Parcel in) {
            return new DLNARendererData(in);
        }

        @Override
        public DLNARendererData[] newArray(int size) {
            return new DLNARendererData[size];
        }
    };

    /**
     * Strings start null, numbers zero and bSupportDTCPIP false.
     */
    public DLNARendererData() {

    }

    /**
     * Reads from the parcel's current position, which must hold data written by writeToParcel.
     */
    public DLNARendererData(Parcel parcel)
    {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        try{
            parcel.writeString(rendererId);
            parcel.writeString(rendererName);
            parcel.writeString(thumbnailPath);
            parcel.writeInt(thumbIconType);
            // The boolean travels as one byte, 1 for true and 0 for false. readFromParcel turns it
            // back with readByte() == 1, so true is written as 1 and comes back as true.
            parcel.writeByte((byte) (bSupportDTCPIP ? 1 : 0));
            parcel.writeInt(filterType);
            parcel.writeInt(filterDTCPType);
            parcel.writeLong(ipAddress);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Public, so it can overwrite an existing instance. Slots are read in the exact order
     * writeToParcel wrote them; after a NullPointerException the trace is printed and the unread
     * fields stay unchanged.
     */
    public void readFromParcel(Parcel parcel){
        try{
            this.rendererId=parcel.readString();
            this.rendererName=parcel.readString();
            this.thumbnailPath=parcel.readString();
            this.thumbIconType=parcel.readInt();
            this.bSupportDTCPIP=parcel.readByte() == 1;
            this.filterType=parcel.readInt();
            this.filterDTCPType=parcel.readInt();
            this.ipAddress= parcel.readLong();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }
    
    /**
     * thumbnailPath is not among the values copied, so the internal object never receives it from
     * here.
     */
    public InternalDLNARendererData getInternalDLNARendererData(){
        InternalDLNARendererData internal=new InternalDLNARendererData();
        try{
            internal.setFilterDTCPType(getFilterDTCPType());
            internal.setFilterType(getFilterType());
            internal.setbSupportDTCPIP(isbSupportDTCPIP());
            internal.setIpAddress(getIpAddress());
            internal.setThumbIconType(getThumbIconType());
            internal.setRendererId(getRendererId());
            internal.setRendererName(getRendererName());
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return internal;
    }
    /**
     * Null gives null. Otherwise a fresh instance gets the same seven values, and thumbnailPath
     * stays null.
     */
    public static DLNARendererData getDLNARendererData(InternalDLNARendererData internalObject){
        if(internalObject==null){
            return null;
        }else{
            DLNARendererData data=new DLNARendererData();
            try{
                data.setFilterDTCPType(internalObject.getFilterDTCPType());
                data.setFilterType(internalObject.getFilterType());
                data.setbSupportDTCPIP(internalObject.isbSupportDTCPIP());
                data.setIpAddress(internalObject.getIpAddress());
                data.setThumbIconType(internalObject.getThumbIconType());
                data.setRendererId(internalObject.getRendererId());
                data.setRendererName(internalObject.getRendererName());
            }catch(NullPointerException e){
                e.printStackTrace();
            }
            return data;
        }
    }
    /**
     * Builds an output array of the same length as the input, where element i is converted from
     * input element i. For example, an input of three renderers yields three DLNARendererData
     * objects in the same order. A null array gives null.
     */
    public static DLNARendererData[] getDLNARendererDataArray(InternalDLNARendererData[] internalObjectArr){
        if(internalObjectArr==null){
            return null;
        }else{
            DLNARendererData[] dataArr=new DLNARendererData[internalObjectArr.length];
            int len=0;
            for(InternalDLNARendererData temp:internalObjectArr){
                // Logs each renderer's name at debug level before it is converted.
                Log.d("DLNARendererData", "[getDLNARendererDataArray] Convert InternalDLNARendererData of renderer "+temp.getRendererName()+" to DLNARendererData Array");
                // len counts the elements already visited and serves as the output index, running
                // from 0 to length-1 in step with the loop.
                if(len<internalObjectArr.length){
                    dataArr[len]=getDLNARendererData(temp);
                }
                len++;
            }
            return dataArr;
        }
    }
}
