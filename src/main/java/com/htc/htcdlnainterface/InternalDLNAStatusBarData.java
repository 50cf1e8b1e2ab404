/*
 * Carries a filter type, an app name, a controller name, a launch action string and a
 * PendingIntent across a Parcel. Senders fill it through the setters and call writeToParcel;
 * receivers rebuild it through CREATOR, which calls the Parcel constructor and then
 * readFromParcel. Both methods must keep the same field order.
 */
package com.htc.htcdlnainterface;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class InternalDLNAStatusBarData implements Parcelable {

	private int nFilterType = 0;
	private String szAppName = null;
	private String szControllerName = null;
	private String szActionLaunch = null;
	private PendingIntent mPendingIntent = null;


	public InternalDLNAStatusBarData() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them: int, three strings, then the
	 * PendingIntent.
	 */
	public InternalDLNAStatusBarData(Parcel in) {
		readFromParcel(in);
	}

	public int getFilterType(){
		return nFilterType;
	}
	public void setFilterType(int filterType){
		nFilterType = filterType;
	}
	
	public String getAppName() {
		return szAppName;
	}

	public void setAppName(String appname) {
		szAppName = appname;
	}

	public String getControllerName() {
		return szControllerName;
	}

	public void setControllerName(String controllerName) {
		szControllerName = controllerName;
	}

	public String getActionLaunch() {
		return szActionLaunch;
	}

	public void setActionLaunch(String url) {
		szActionLaunch = url;
	}

	public PendingIntent getContentIntent() {
		return mPendingIntent;
	}

	public void setContentIntent(PendingIntent intent) {
		mPendingIntent = intent;
	}

	public static final Parcelable.Creator<InternalDLNAStatusBarData> CREATOR = new Parcelable.Creator<InternalDLNAStatusBarData>() {

		@Override
		public InternalDLNAStatusBarData createFromParcel(Parcel source) {
			return new InternalDLNAStatusBarData(source);
		}

		@Override
		public InternalDLNAStatusBarData[] newArray(int size) {
			return new InternalDLNAStatusBarData[size];
		}

	};

	@Override
	public int describeContents() {
		// Zero declares no file descriptors among the flattened contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			// A null string is written as a null marker, so readString gives back null rather than
			// an empty string.
			dest.writeInt(this.nFilterType);
			dest.writeString(this.szAppName);
			dest.writeString(this.szControllerName);
			dest.writeString(this.szActionLaunch);
			dest.writeParcelable(this.mPendingIntent, 0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void readFromParcel(Parcel in) {
		try {
			this.nFilterType = in.readInt();
			this.szAppName = in.readString();
			this.szControllerName = in.readString();
			this.szActionLaunch = in.readString();
			// The PendingIntent's own class loader is passed so readParcelable can rebuild it, or
			// return null if null was written.
			this.mPendingIntent = (PendingIntent) in
					.readParcelable(PendingIntent.class.getClassLoader());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
