/*
 * Bundles three ID strings (server, content and container), a filter capability, a duration in
 * milliseconds, start and end indices and a direction into a Parcelable. writeToParcel emits them
 * in declaration order. readFromParcel, reached through CREATOR and the Parcel constructor, reads
 * them back in the same order.
 */
package com.htc.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalDLNARemotePlaylistInfo implements Parcelable {

	private String serverID;
	private String contentID;

	private String containerID;
	/**
	 * A plain int with no set of allowed values defined here, so whatever the caller sets is
	 * passed through unchanged.
	 */
	private int filterCapability;
	
	/**
	 * Three longs declared together; in the parcel they keep this order, right after
	 * filterCapability.
	 */
	private long durationMillis,startIndex, endIndex;
	/**
	 * Like filterCapability, any int value is stored and carried through the parcel as is.
	 */
	private int direction;

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public long getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(long endIndex) {
		this.endIndex = endIndex;
	}

	public long getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(long startIndex) {
		this.startIndex = startIndex;
	}

	public int getFilterCapability() {
		return filterCapability;
	}

	public void setFilterCapability(int filterCapability) {
		this.filterCapability = filterCapability;
	}

	public String getContainerID() {
		return containerID;
	}

	public void setContainerID(String containerID) {
		this.containerID = containerID;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	@Override
	public int describeContents()
	{
	    // Zero means the parcel holds no file descriptors.
	    return 0;
	}

	public static final Parcelable.Creator<InternalDLNARemotePlaylistInfo> CREATOR = new Creator<InternalDLNARemotePlaylistInfo>()
	{

		@Override
		public InternalDLNARemotePlaylistInfo createFromParcel(Parcel in)
		{
			return new InternalDLNARemotePlaylistInfo(in);
		}

		@Override
		public InternalDLNARemotePlaylistInfo[] newArray(int size)
		{
			return new InternalDLNARemotePlaylistInfo[size];
		}
	};
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		try
		{
			// Types are interleaved: three strings, an int, three longs, then an int. Reading one
			// int as a long, or the reverse, would shift every later value.
			out.writeString(serverID);
			out.writeString(contentID);
			out.writeString(containerID);
			out.writeInt(filterCapability);
			out.writeLong(durationMillis);
			out.writeLong(startIndex);
			out.writeLong(endIndex);
			out.writeInt(direction);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Yields null IDs and zero numbers until the setters are called.
	 */
	public InternalDLNARemotePlaylistInfo()
	{
	}
	public InternalDLNARemotePlaylistInfo(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * Mirrors writeToParcel field by field, so both methods must change together.
	 */
	private void readFromParcel(Parcel in)
	{
		try {
			serverID = in.readString();
			contentID = in.readString();
			containerID = in.readString();
			filterCapability = in.readInt();
			durationMillis = in.readLong();
			startIndex = in.readLong();
			endIndex = in.readLong();
			direction = in.readInt();
		}

		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}
