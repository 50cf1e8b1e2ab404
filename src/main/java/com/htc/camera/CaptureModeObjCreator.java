package com.htc.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * define a Creator object that generates instances of your Parcelable class from a Parcel.
 *
 */
final class CaptureModeObjCreator implements Parcelable.Creator
{
	/**
	 * Builds the object from the parcel's contents through the CaptureModeObj constructor.
	 */
	public CaptureModeObj createCaptureModeObj(Parcel parcel)
	{
		return new CaptureModeObj(parcel);
	}
	
	public CaptureModeObj [] newCaptureModeObjArray(int size)
	{
		return new CaptureModeObj[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createCaptureModeObj(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newCaptureModeObjArray(size);
	}
}
