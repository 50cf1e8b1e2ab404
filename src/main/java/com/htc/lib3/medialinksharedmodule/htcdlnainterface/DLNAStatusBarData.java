package com.htc.lib3.medialinksharedmodule.htcdlnainterface;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.htc.htcdlnainterface.InternalDLNAStatusBarData;

/**
 * <p>
 * Class keep information about the status bar shown.<br>
 * </p>
 * 
 */
public class DLNAStatusBarData implements Parcelable {
    /**
     * Filter type defaults to 0 and the strings and intent default to null until set or read from
     * a parcel.
     */
    private int nFilterType = 0;
    private String szAppName = null;
    private String szControllerName = null;
    private String szActionLaunch = null;
    private PendingIntent mPendingIntent = null;

    /**
     * <p>
     * Get DLNA filter type.
     * </p>
     * 
     * @return the filter type.
     */
    public int getFilterType() {
        return nFilterType;
    }

    /**
     * <p>
     * Set the filter type.
     * </p>
     */
    public void setFilterType(int filterType) {
        nFilterType = filterType;
    }

    /**
     * <p>
     * Get application name.
     * </p>
     * 
     * @return application name.
     */
    public String getAppName() {
        return szAppName;
    }

    /**
     * <p>
     * Set the application name.
     * </p>
     */
    public void setAppName(String app) {
        szAppName = app;
    }

    /**
     * <p>
     * Get the controller name.
     * </p>
     * 
     * @return Controller name.
     */
    public String getControllerName() {
        return szControllerName;
    }

    /**
     * <p>
     * Set the controller name.
     * </p>
     */
    public void setControllerName(String controller) {
        szControllerName = controller;
    }

    /**
     * <p>
     * Get the action launch.
     * </p>
     * 
     * @return action launch.
     */
    public String getActionLaunch() {
        return szActionLaunch;
    }

    /**
     * <p>
     * Set the action launch.
     * </p>
     */
    public void setActionLaunch(String szAction) {
        szActionLaunch = szAction;
    }

    /**
     * <p>
     * Get the content intent.
     * </p>
     * 
     * @return content intent.
     */
    public PendingIntent getContentIntent() {
        return mPendingIntent;
    }

    /**
     * <p>
     * Set the content intent.
     * </p>
     */
    public void setContentIntent(PendingIntent intent) {
        mPendingIntent = intent;
    }

    /**
     * DLNA status bar data constructor.
     * 
     * @see DLNAStatusBarData.
     */
    public DLNAStatusBarData() {

    }

    /**
     * DLNA status bar data constructor.
     * 
     * @param in
     *            This parcel is generated from writeToParcel().
     * @see DLNAStatusBarData
     */
    public DLNAStatusBarData(Parcel in) {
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
            // Wire order is int filter type, three strings, then the PendingIntent;
            // readFromParcel() must mirror this sequence exactly.
            dest.writeInt(nFilterType);
            dest.writeString(szAppName);
            dest.writeString(szControllerName);
            dest.writeString(szActionLaunch);
            // Flags of 0 write the PendingIntent with no special write flags; a null intent is
            // written as null and reads back as null.
            dest.writeParcelable(mPendingIntent, 0x00000000);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*
     * Reads the fields in the order written by writeToParcel().
     */
    public void readFromParcel(Parcel in) {
        try {
            // The int must be read first, because writeToParcel() writes it before the strings;
            // reading a string here would misalign every later field.
            nFilterType = in.readInt();
            szAppName = in.readString();
            szControllerName = in.readString();
            szActionLaunch = in.readString();
            // The class loader of PendingIntent is passed so the parcelable can be rebuilt on the
            // receiving side.
            mPendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Transfer current data as InternalDLNAStatusBarData for DLNA Aidl.<br>
     * </p>
     * 
     * @return DLNA status bar data for DLNA Aidl.
     */
    public InternalDLNAStatusBarData getInternalDLNAStatusBarData() {
        // All five fields are copied one by one; a field added to this class also has to be added
        // here and in getDLNAStatusBarData().
        InternalDLNAStatusBarData internalstatusbar = new InternalDLNAStatusBarData();
        try {
            internalstatusbar.setFilterType(getFilterType());
            internalstatusbar.setAppName(getAppName());
            internalstatusbar.setControllerName(getControllerName());
            internalstatusbar.setActionLaunch(getActionLaunch());
            internalstatusbar.setContentIntent(getContentIntent());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return internalstatusbar;
    }

    /**
     * <p>
     * Create a DLNA status bar data through a DLNA interface data.<br>
     * </p>
     *
     * @param internalDLNAStatusBarData
     *            DLNA interface status bar data.
     * @return DLNA status bar data.
     */
    public static DLNAStatusBarData getDLNAStatusBarData(InternalDLNAStatusBarData internalDLNAStatusBarData) {
        // Returns null for a null input instead of a default-filled object.
        DLNAStatusBarData dlnaStatusBarData = null;
        if (internalDLNAStatusBarData != null) {
            dlnaStatusBarData = new DLNAStatusBarData();
            try {
                dlnaStatusBarData.setFilterType(internalDLNAStatusBarData.getFilterType());
                dlnaStatusBarData.setAppName(internalDLNAStatusBarData.getAppName());
                dlnaStatusBarData.setControllerName(internalDLNAStatusBarData.getControllerName());
                dlnaStatusBarData.setActionLaunch(internalDLNAStatusBarData.getActionLaunch());
                dlnaStatusBarData.setContentIntent(internalDLNAStatusBarData.getContentIntent());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return dlnaStatusBarData;
    }

    /** DLNA status bar data creator. */
    public static final Parcelable.Creator<DLNAStatusBarData> CREATOR = new Parcelable.Creator<DLNAStatusBarData>() {
        public DLNAStatusBarData createFromParcel(Parcel in) {
            return new DLNAStatusBarData(in);
        }

        public DLNAStatusBarData[] newArray(int size) {
            return new DLNAStatusBarData[size];
        }
    };
}
