/*
 * Describes a media file by its media, metadata and thumbnail file paths and a title, plus a total
 * size and a downloaded size, packaged as a Parcelable. Instances are built with setters or from a
 * Parcel via CREATOR. writeToParcel and readFromParcel move the four strings and then the two
 * longs in the same order.
 */
package com.htc.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalDLNAPushMediaInfo implements Parcelable {
	private String mediaFilePath = null;
	private String metaDataFilePath = null;
	private String thumbFilePath = null;
	private String title = null;
	/**
	 * Sizes start at 0 and strings at null. Nothing in this class relates downloadedSize to
	 * totalFileSize, so any pair of values is stored as given.
	 */
	private long totalFileSize = 0;
	private long downloadedSize = 0;
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbFilePath() {
		return thumbFilePath;
	}

	public void setThumbFilePath(String thumbFilePath) {
		this.thumbFilePath = thumbFilePath;
	}


	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public String getMetaDataFilePath() {
		return metaDataFilePath;
	}

	public void setMetaDataFilePath(String metaDataFilePath) {
		this.metaDataFilePath = metaDataFilePath;
	}

	public String getMediaFilePath() {
		return mediaFilePath;
	}

	public void setMediaFilePath(String mediaFilePath) {
		this.mediaFilePath = mediaFilePath;
	}

	public long getTotalFileSize() {
		return totalFileSize;
	}

	public void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

	public int describeContents()
	{
	    // Zero means the parcel holds no file descriptors.
	    return 0;
	}


	/**
	 * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<InternalDLNAPushMediaInfo> CREATOR = new Parcelable.Creator<InternalDLNAPushMediaInfo>() {

		@Override
		public InternalDLNAPushMediaInfo createFromParcel(Parcel in) {
			return new InternalDLNAPushMediaInfo(in);
		}

		@Override
		public InternalDLNAPushMediaInfo[] newArray(int size) {
			return new InternalDLNAPushMediaInfo[size];
		}
	};

	/**
	 * Called from the Parcel constructor and reads fields in the order writeToParcel wrote them.
	 */
	private void readFromParcel(Parcel in) {
		try {
			mediaFilePath = in.readString();
			metaDataFilePath = in.readString();
			thumbFilePath = in.readString ();
			title = in.readString();

			totalFileSize = in.readLong();
			downloadedSize = in.readLong();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * totalFileSize is written before downloadedSize. Swapping the order on only one side would
	 * exchange the two sizes after a round trip.
	 */
	public void writeToParcel(Parcel out, int flags) {
		try {
			out.writeString(mediaFilePath);
			out.writeString(metaDataFilePath);
			out.writeString(thumbFilePath);
			out.writeString(title);
			out.writeLong(totalFileSize);
			out.writeLong(downloadedSize);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Yields an object with null paths and title and zero sizes, to be filled through the setters.
	 */
	public InternalDLNAPushMediaInfo() {
	}

	public InternalDLNAPushMediaInfo(Parcel in) {
		readFromParcel(in);
	}
}
