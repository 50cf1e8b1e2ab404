/*
 * Keeps the parent's saved Parcelable for a subclass's view state and writes it first into a
 * Parcel. EMPTY_STATE marks "no parent state": it is stored as null and read back from a Parcel as
 * EMPTY_STATE, so getSuperState returns null only for the sentinel itself.
 */
package com.htc.lib1.cc.view;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class CommonSavedState implements Parcelable {
    /**
     * Shared sentinel built through the package-private constructor, so its mSuperState is null.
     */
    public static final CommonSavedState EMPTY_STATE = new CommonSavedState() {
    };
    public static final Parcelable.Creator<CommonSavedState> CREATOR = new CommonSavedStateCreator();
    private final Parcelable mSuperState;

    CommonSavedState() {
        this.mSuperState = null;
    }

    protected CommonSavedState(Parcelable superState) {
        if (superState == null)
            throw new IllegalArgumentException("superState must not be null");
        // Passing EMPTY_STATE stores null, so writeToParcel writes a null entry for it.
        this.mSuperState = (superState != EMPTY_STATE ? superState : null);
    }

    protected CommonSavedState(Parcel in) {
        Parcelable superState = in.readParcelable(getClass().getClassLoader());
        // A null entry read from the Parcel becomes EMPTY_STATE, never null.
        this.mSuperState = (superState != null ? superState : EMPTY_STATE);
    }

    public final Parcelable getSuperState() {
        return this.mSuperState;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.mSuperState, flags);
    }
}
