/*
 * Parcel creator for MobileNetwork.DataRoamingSetting: createFromParcel hands the Parcel through
 * createDataRoamingSetting to the constructor's Parcel branch, which decodes all three nested
 * settings from one string, and newArray returns a null-filled array of the requested size through
 * newDataRoamingSettingArray.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

final class DataRoamingSettingCreator implements Parcelable.Creator<MobileNetwork.DataRoamingSetting>
{
    @Override
    public MobileNetwork.DataRoamingSetting createFromParcel(Parcel source)
    {
        return createDataRoamingSetting(source);
    }

    public MobileNetwork.DataRoamingSetting createDataRoamingSetting(Parcel source)
    {
        return new MobileNetwork.DataRoamingSetting(source);
    }

    @Override
    public MobileNetwork.DataRoamingSetting[] newArray(int size)
    {
        return newDataRoamingSettingArray(size);
    }

    public MobileNetwork.DataRoamingSetting[] newDataRoamingSettingArray(int size)
    {
        return new MobileNetwork.DataRoamingSetting[size];
    }
}
