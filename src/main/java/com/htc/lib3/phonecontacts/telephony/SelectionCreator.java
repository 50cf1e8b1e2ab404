/*
 * Parcel creator for MobileNetwork.Selection: createFromParcel goes through createSelection into
 * the Selection constructor's Parcel branch, which reads one "slot+phoneType" string, and newArray
 * allocates a null-filled typed array through newSelectionArray.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

final class SelectionCreator implements Parcelable.Creator<MobileNetwork.Selection>
{
    @Override
    public MobileNetwork.Selection createFromParcel(Parcel source)
    {
        return createSelection(source);
    }

    public MobileNetwork.Selection createSelection(Parcel source)
    {
        return new MobileNetwork.Selection(source);
    }

    @Override
    public MobileNetwork.Selection[] newArray(int size)
    {
        return newSelectionArray(size);
    }

    public MobileNetwork.Selection[] newSelectionArray(int size)
    {
        return new MobileNetwork.Selection[size];
    }
}
