/*
 * Rebuilds Speech objects from a Parcel for Android's Parcelable machinery. Each read makes an
 * empty Speech and lets its readFromParcel fill it, while newArray returns an array of unfilled
 * slots.
 */
package com.htc.hfm;

import android.os.Parcel;
import android.os.Parcelable;

final class SpeechCreator implements Parcelable.Creator{
	
	public Object createFromParcel(Parcel parcel) {
		return readSpeech(parcel);
	}

	public Object[] newArray(int i) {
        return newSpeechArray(i);
	}	

	public Speech readSpeech(Parcel parcel) {
		Speech speech = new Speech();
		speech.readFromParcel(parcel);
		return speech;
	}
	
	public Speech[] newSpeechArray(int i) {
        return new Speech[i];
	}
}
