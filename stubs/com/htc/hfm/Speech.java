// Stand-in for com.htc.hfm.Speech of the maker's hands-free voice service library (not in the tree):
// a parcelable piece of text to speak or to listen for.
package com.htc.hfm;

import android.os.Parcel;
import android.os.Parcelable;

public class Speech implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Speech> CREATOR = new SpeechCreator();

    private String m_Text;

    public static Speech createSpeechFromText(String text) {
        Speech speech = new Speech();
        speech.m_Text = text;
        return speech;
    }

    public String getText() {
        return m_Text;
    }

    public void readFromParcel(Parcel parcel) {
        m_Text = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(m_Text);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
