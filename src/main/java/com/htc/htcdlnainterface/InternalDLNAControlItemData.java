/*
 * Carries one item's descriptive data (title, artist, album, date, thumbnail and album-art paths,
 * index, duration, file size and two ID strings) as an Android Parcelable. Getters and setters
 * hold plain state. writeToParcel flattens the eleven fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The order in the
 * parcel differs from the declaration order below, so a new field must be added at the same
 * position in both writeToParcel and readFromParcel.
 */
package com.htc.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalDLNAControlItemData implements Parcelable {

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getRendererID() {
		return rendererID;
	}

	public void setRendererID(String rendererID) {
		this.rendererID = rendererID;
	}

	public String getCurContentID() {
		return curContentID;
	}

	public void setCurContentID(String curContentID) {
		this.curContentID = curContentID;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getDownloadStoreAlbumArtPath() {
		return downloadStoreAlbumArtPath;
	}

	public void setDownloadStoreAlbumArtPath(String downloadStoreAlbumArtPath) {
		this.downloadStoreAlbumArtPath = downloadStoreAlbumArtPath;
	}

	public long getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(long currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * Backed by fDuration, which the parcel carries between currentIndex and fileSize.
	 */
	public long getDuration() {
		return fDuration;
	}

	public void setDuration(long fDuration) {
		this.fDuration = fDuration;
	}

	public String getContentDate() {
		return contentDate;
	}

	public void setContentDate(String contentDate) {
		this.contentDate = contentDate;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentArtist() {
		return contentArtist;
	}

	public void setContentArtist(String contentArtist) {
		this.contentArtist = contentArtist;
	}

	public String getContentAlbum() {
		return contentAlbum;
	}

	public void setContentAlbum(String contentAlbum) {
		this.contentAlbum = contentAlbum;
	}

	/**
	 * Strings start null and longs start zero. Parcel.writeString accepts null and readString
	 * returns it, so unset strings come back as null after a round trip.
	 */
	private String contentTitle;
	private String contentArtist;
	private String contentAlbum;
	private String contentDate;
	private long fDuration;
	private long currentIndex;
	private String thumbnailPath;
	private String downloadStoreAlbumArtPath;
	private String rendererID;
	private long fileSize;
	private String curContentID;

	@Override
	public int describeContents()
	{
	    // Zero means the parcel holds no file descriptors or other special objects.
	    return 0;
	}

	/**
	 * Android looks up this public static CREATOR to rebuild instances from a Parcel and to
	 * allocate typed arrays of them.
	 */
	public static final Parcelable.Creator<InternalDLNAControlItemData> CREATOR = new Creator<InternalDLNAControlItemData>()
	{

		@Override
		public InternalDLNAControlItemData createFromParcel(Parcel in)
		{
			return new InternalDLNAControlItemData(in);
		}

		@Override
		public InternalDLNAControlItemData[] newArray(int size)
		{
			return new InternalDLNAControlItemData[size];
		}
	};
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		try
		{
			// This sequence is the wire format: six strings, then three longs, then two strings.
			// Any change here must be mirrored in readFromParcel, or every later field is read
			// from the wrong position.
			out.writeString(rendererID);
			out.writeString(contentTitle);
			out.writeString(contentArtist);
			out.writeString(contentAlbum);
			out.writeString(contentDate);
			out.writeString(thumbnailPath);
			out.writeLong(currentIndex);
			out.writeLong(fDuration);
			out.writeLong(fileSize);
			out.writeString(downloadStoreAlbumArtPath);
			out.writeString(curContentID);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Yields an empty object with null strings and zero numbers, to be filled through the setters.
	 */
	public InternalDLNAControlItemData()
	{
	}
	public InternalDLNAControlItemData(Parcel in)
	{
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in)
	{
		try
		{

			// Reads in exactly the order writeToParcel wrote. For example, currentIndex, fDuration
			// and fileSize come right after thumbnailPath, not in declaration order.
			rendererID = in.readString();
			contentTitle		= in.readString ();
			contentArtist		= in.readString ();
			contentAlbum		= in.readString ();
			contentDate			= in.readString ();

			thumbnailPath		= in.readString ();
			currentIndex		= in.readLong	();
			fDuration			= in.readLong	();
			fileSize			= in.readLong();
			downloadStoreAlbumArtPath		= in.readString ();
			curContentID		= in.readString ();
		}

		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}
