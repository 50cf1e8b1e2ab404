/*
 * Holds a snapshot of playback-related state as a Parcelable. This covers track text, counts and
 * positions, duration, play, volume and repeat states, mute and shuffle flags, a second title and
 * play state, and a content ID. Setters fill the object on one side, and writeToParcel serialises
 * the seventeen fields in a fixed order. CREATOR rebuilds a copy through readFromParcel, which
 * must read values in exactly that order. Because readFromParcel is public, it can also refill an
 * existing instance.
 */
package com.htc.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalDLNAControllerStatus implements Parcelable {

	private String rendererID;
	private String contentTitle;
	private String contentArtist;
	private String contentAlbum;
	private String thumbnailPath;

	/**
	 * Returns the same bShuffle field as getShuffle.
	 */
	public boolean isShuffle() {
		return bShuffle;
	}


	/**
	 * Numbers default to zero and the two flags to false until set or read from a parcel.
	 */
	private long totalCount;
	private long currentIndex;
	private long fDuration;
	private long position;
	private int playState;
	private int volumeValue;
	private int repeatState;
	private boolean bMute;
	private boolean bShuffle;
	private String curDMRContentTitle;
	private int curDMRPlayState;
	private String curContentID;

	/**
	 * The accessors say Id while the field is rendererID; it is the first value in the parcel.
	 */
	public String getRendererId() {
		return rendererID;
	}

	public void setRendererId(String rendererId) {
		this.rendererID = rendererId;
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

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public long getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(long currentIndex) {
		this.currentIndex = currentIndex;
	}

	public long getDuration() {
		return fDuration;
	}

	public void setDuration(long fDuration) {
		this.fDuration = fDuration;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public int getVolumeValue() {
		return volumeValue;
	}

	public void setVolumeValue(int volumeValue) {
		this.volumeValue = volumeValue;
	}

	public int getRepeatState() {
		return repeatState;
	}

	public void setRepeatState(int repeatState) {
		this.repeatState = repeatState;
	}

	public boolean getMute() {
		return bMute;
	}

	public void setMute(boolean bMute) {
		this.bMute = bMute;
	}

	public boolean getShuffle() {
		return bShuffle;
	}

	public void setShuffle(boolean bShuffle) {
		this.bShuffle = bShuffle;
	}

	public String getCurDMRContentTitle() {
		return curDMRContentTitle;
	}

	public void setCurDMRContentTitle(String curDMRContentTitle) {
		this.curDMRContentTitle = curDMRContentTitle;
	}

	public int getCurDMRPlayState() {
		return curDMRPlayState;
	}

	public void setCurDMRPlayState(int curDMRPlayState) {
		this.curDMRPlayState = curDMRPlayState;
	}

	public String getCurContentID() {
		return curContentID;
	}

	public void setCurContentID(String curContentID) {
		this.curContentID = curContentID;
	}

	@Override
	public int describeContents()
	{
	    // Zero means the parcel holds no file descriptors.
	    return 0;
	}

	/**
	 * Used by Android to recreate instances from a Parcel and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<InternalDLNAControllerStatus> CREATOR = new Creator<InternalDLNAControllerStatus>() {

		@Override
		public InternalDLNAControllerStatus createFromParcel(Parcel in) {
			return new InternalDLNAControllerStatus(in);
		}

		@Override
		public InternalDLNAControllerStatus[] newArray(int size) {
			return new InternalDLNAControllerStatus[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		try {
			// The order is five strings, four longs, three ints, two booleans, then a string, an
			// int and a string. readFromParcel repeats this sequence exactly.
			out.writeString(rendererID);
			out.writeString(contentTitle);
			out.writeString(contentArtist);
			out.writeString(contentAlbum);
			out.writeString(thumbnailPath);
			out.writeLong(totalCount);
			out.writeLong(currentIndex);
			out.writeLong(fDuration);
			out.writeLong(position);
			out.writeInt(playState);
			out.writeInt(volumeValue);
			out.writeInt(repeatState);
			// writeValue boxes each boolean as a Boolean and writes a type tag ahead of it, so the
			// read side has to use readValue rather than a raw byte or int read.
			out.writeValue(bMute);
			out.writeValue(bShuffle);
			out.writeString(curDMRContentTitle);
			out.writeInt(curDMRPlayState);
			out.writeString(curContentID);

		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * Yields an empty status with null strings, zero numbers and false flags, filled later through
	 * setters.
	 */
	public InternalDLNAControllerStatus() {
	}

	public InternalDLNAControllerStatus(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * On a reused instance every field is overwritten. The parcel must come from this class's
	 * writeToParcel, or values land in the wrong fields.
	 */
	public void readFromParcel(Parcel in) {

		try {
		rendererID = in.readString();
		contentTitle		= in.readString ();
		contentArtist		= in.readString ();
		contentAlbum		= in.readString ();
		thumbnailPath		= in.readString ();

		totalCount		= in.readLong ();
		currentIndex	= in.readLong ();
		fDuration		= in.readLong ();
		position		= in.readLong ();
		playState  		= in.readInt ();
		volumeValue 	= in.readInt   ();
		repeatState     =  in.readInt   ();
		// readValue(null) returns the Boolean that writeValue stored, and the cast then unboxes
		// it. That holds only while the writer keeps using writeValue for these two fields.
		bMute			=    (Boolean)in.readValue(null);
		bShuffle		=    (Boolean)in.readValue(null);
		// The last three values follow the flags in the order string, int, string.
		curDMRContentTitle =    in.readString();
		curDMRPlayState =  in.readInt();
		curContentID    =   in.readString();

		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}
}
