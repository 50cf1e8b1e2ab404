/*
 * Parcel creator for MobileNetwork.Setting: createFromParcel goes through createSetting to the
 * Setting constructor, which decodes three flag characters from one string, and newArray builds a
 * null-filled array via newSettingArray.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingCreator implements Parcelable.Creator<MobileNetwork.Setting>
{
    @Override
    public MobileNetwork.Setting createFromParcel(Parcel source)
    {
        return createSetting(source);
    }

    public MobileNetwork.Setting createSetting(Parcel source)
    {
        return new MobileNetwork.Setting(source);
    }

    @Override
    public MobileNetwork.Setting[] newArray(int size)
    {
        return newSettingArray(size);
    }

    public MobileNetwork.Setting[] newSettingArray(int size)
    {
        return new MobileNetwork.Setting[size];
    }
}
