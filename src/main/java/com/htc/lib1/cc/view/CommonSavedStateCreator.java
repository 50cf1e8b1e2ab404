/*
 * Unmarshals only the base CommonSavedState: it accepts a null parent state and always returns the
 * shared EMPTY_STATE instance.
 */
package com.htc.lib1.cc.view;

import android.os.Parcel;
import android.os.Parcelable;

final class CommonSavedStateCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel in) {
        return readEmptyState(in);
    }

    public Object[] newArray(int size)
    {
        return newStateArray(size);
    }

    public CommonSavedState readEmptyState(Parcel in) {
        // Any non-null parent state is rejected, since EMPTY_STATE holds none.
        if (in.readParcelable(null) != null)
            throw new IllegalStateException("superState must be null");

        return CommonSavedState.EMPTY_STATE;
    }

    public CommonSavedState[] newStateArray(int size) {
        return new CommonSavedState[size];
    }
}
