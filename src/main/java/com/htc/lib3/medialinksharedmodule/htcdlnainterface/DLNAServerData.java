package com.htc.lib3.medialinksharedmodule.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.htcdlnainterface.InternalDLNAServerData;

/**
 * <p>
 * Class keep information of DLNA server.<br>
 * DLNA provider will return get this class when user query the server information through provider.<br>
 * </p>
 * 
 */
public class DLNAServerData implements Parcelable {
    /**
     * Every field starts as null and stays null until setServerData() or readFromParcel() assigns
     * it, so callers of the getters must handle null.
     */
    private String serverID = null;
    private String serverName = null;
    private String thumbnailPath = null;

    /**
     * <p>
     * Get server ID.
     * </p>
     * 
     * @return server ID.
     */
    public String getServerId() {
        return serverID;
    }

    /**
     * <p>
     * Get server name.
     * </p>
     * 
     * @return server name.
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * <p>
     * Get the local path of server icon.<br>
     * </p>
     * 
     * @return local path of server icon.
     */
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * DLNA server data constructor.
     * 
     * @see DLNAServerData
     */
    public DLNAServerData() {
        serverID = null;
        serverName = null;
        thumbnailPath = null;
    }

    /**
     * DLNA server data constructor.
     * 
     * @param in
     *            This parcel is generated from writeToParcel().
     * @see DLNAServerData
     */
    public DLNAServerData(Parcel in) {
        readFromParcel(in);
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // The write order here (id, name, thumbnail path) is the wire format; readFromParcel()
            // reads in the same order, so the two must change together.
            dest.writeString(serverID);
            dest.writeString(serverName);
            dest.writeString(thumbnailPath);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*
     * Reads the fields in the order written by writeToParcel().
     */
    public void readFromParcel(Parcel in) {
        try {
            // Fields are read in exactly the order writeToParcel() wrote them; reordering either
            // side silently swaps values between fields.
            serverID = in.readString();
            serverName = in.readString();
            thumbnailPath = in.readString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Set server data. Should not used by end user.<br>
     * </p>
     */
    public void setServerData(String sid, String sname, String pic) {
        serverID = sid;
        serverName = sname;
        thumbnailPath = pic;
    }

    /**
     * <p>
     * Transfer current data as InternalDLNAServerData for DLNA Aidl.<br>
     * </p>
     * 
     * @return DLNA server data for DLNA Aidl.
     */
    public InternalDLNAServerData getInternalDLNAServerData() {
        InternalDLNAServerData internalDLNAServerData = new InternalDLNAServerData();
        try {
            // The three values are passed as references, so null fields go across as null.
            internalDLNAServerData.setServerData(getServerId(), getServerName(), getThumbnailPath());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return internalDLNAServerData;
    }

    /**
     * <p>
     * Create a DLNA server data through a DLNA interface data.<br>
     * </p>
     *
     * @param internalDLNAServerData
     *            DLNA interface server data.
     * @return DLNA server data.
     */
    public static DLNAServerData getDLNAServerData(InternalDLNAServerData internalDLNAServerData) {
        // A null input yields a null result rather than an empty object, so callers must check the
        // return value.
        DLNAServerData dlnaServerData = null;
        if (internalDLNAServerData != null) {
            dlnaServerData = new DLNAServerData();
            try {
                dlnaServerData.setServerData(
                        internalDLNAServerData.getServerId(),
                        internalDLNAServerData.getServerName(),
                        internalDLNAServerData.getThumbnailPath());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return dlnaServerData;
    }

    /** DLNA server data creator. */
    public static final Parcelable.Creator<DLNAServerData> CREATOR = new Parcelable.Creator<DLNAServerData>() {
        public DLNAServerData createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which relies on readFromParcel() keeping the
            // writeToParcel() order.
            return new DLNAServerData(in);
        }

        public DLNAServerData[] newArray(int size) {
            return new DLNAServerData[size];
        }
    };
}
