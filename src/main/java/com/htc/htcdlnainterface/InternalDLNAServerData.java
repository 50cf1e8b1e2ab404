/*
 * Carries a server's ID, name and thumbnail path as a Parcelable of three strings, written and
 * read in that order. Values come from the individual setters, from setServerData in one call, or
 * from a Parcel via CREATOR.
 */
package com.htc.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalDLNAServerData implements Parcelable {

	private String serverID = null;
	private String serverName = null;
	private String thumbnailPath = null;

	/**
	 * Named with Id, though the field is serverID; it is the first string in the parcel.
	 */
	public String getServerId() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setServerId(String serverId) {
		this.serverID = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		try {
			out.writeString(serverID);
			out.writeString(serverName);
			out.writeString(thumbnailPath);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets all three fields to null explicitly, which is the same as their declared defaults.
	 */
	public InternalDLNAServerData() {
		this.serverID = null;
		this.serverName = null;
		this.thumbnailPath = null;
	}

	public InternalDLNAServerData(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Public, so it can overwrite an existing instance. It must read serverID, serverName and
	 * thumbnailPath in the order writeToParcel wrote them.
	 */
	public void readFromParcel(Parcel in) {
			try {
				serverID = in.readString();
				serverName = in.readString();
				thumbnailPath = in.readString();
			} catch	(NullPointerException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Sets all three fields at once; null arguments are stored as given.
	 */
	public void setServerData(String serverId, String serverName,
			String thumbnailPath) {
		this.serverID = serverId;
		this.serverName = serverName;
		this.thumbnailPath = thumbnailPath;

	}

	/**
	 * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<InternalDLNAServerData> CREATOR = new Parcelable.Creator<InternalDLNAServerData>() {

		public InternalDLNAServerData createFromParcel(Parcel in) {
			return new InternalDLNAServerData(in);
		}

		public InternalDLNAServerData[] newArray(int size) {
			return new InternalDLNAServerData[size];
		}
	};
}
