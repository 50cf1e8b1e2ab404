/*
 * Holds one capture mode's internal name, display name, description and two drawable resource ids,
 * and carries them across a Parcel. writeToParcel writes the fields as string, string, int,
 * string, int, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.htc.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CaptureModeObj implements Parcelable {

    private String modeName;
    private String modeDisplayName;
    /**
     * This id is stored boxed, but the int getters and writeToParcel unbox it, so a null id throws
     * NullPointerException there.
     */
    private Integer backgroundImageId;
    private String modeDescription;
    private Integer smallIconId;


    public CaptureModeObj( String name, String displayName, Integer bkImg, String modeDes, Integer smallIcon) {
        this.modeName = name;
        this.modeDisplayName = displayName;
        this.backgroundImageId = bkImg;
        this.modeDescription = modeDes;
        this.smallIconId = smallIcon;
    }

    public String getName() {
        return modeName;
    }

    public String getDisplayName() {
        return modeDisplayName;
    }

    public int getBackgroundImageId() {
        return backgroundImageId;
    }

    public String getDescription() {
        return modeDescription;
    }

    public int getSmallIconId() {
        return  smallIconId;
    }

    protected static class CaptureModeObjCreator implements Parcelable.Creator<CaptureModeObj> {
        @Override
        public CaptureModeObj createFromParcel(Parcel source) {
            return new CaptureModeObj(source);
        }

        @Override
        public CaptureModeObj[] newArray(int size) {
            return new CaptureModeObj[size];
        }

    }
    /**
     * Android unparcels this type through this static field named CREATOR.
     */
    public static final Parcelable.Creator<CaptureModeObj> CREATOR = new CaptureModeObjCreator();


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modeName);
        dest.writeString(modeDisplayName);
        dest.writeInt(backgroundImageId);
        dest.writeString(modeDescription);
        dest.writeInt(smallIconId);
    }
    /**
     * Reads must follow the write order in writeToParcel exactly; reordering either side shifts
     * every later field.
     */
    CaptureModeObj (Parcel source) {
        modeName = source.readString();
        modeDisplayName = source.readString();
        backgroundImageId = source.readInt();
        modeDescription = source.readString();
        smallIconId = source.readInt();
    }

}
