/*
 * Parcel creator for MobileNetwork.Menu: createFromParcel passes the Parcel through createMenu to
 * the Menu constructor, which reads title then summary, and newArray delegates to newMenuArray for
 * a null-filled array.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

final class MenuCreator implements Parcelable.Creator<MobileNetwork.Menu>
{
    @Override
    public MobileNetwork.Menu createFromParcel(Parcel source)
    {
        return createMenu(source);
    }

    public MobileNetwork.Menu createMenu(Parcel source)
    {
        return new MobileNetwork.Menu(source);
    }

    @Override
    public MobileNetwork.Menu[] newArray(int size)
    {
        return newMenuArray(size);
    }

    public MobileNetwork.Menu[] newMenuArray(int size)
    {
        return new MobileNetwork.Menu[size];
    }
}
