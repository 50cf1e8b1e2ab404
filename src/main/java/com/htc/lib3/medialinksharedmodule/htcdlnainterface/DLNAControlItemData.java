/*
 * Carries control data for one DLNA item (renderer ID, current content ID, index, duration, file
 * size, tags and artwork paths) as a Parcelable, and converts it to and from
 * InternalDLNAControlItemData. writeToParcel and the Parcel constructor share one fixed order of
 * eleven values: six strings, three longs, then two strings. That order must stay aligned between
 * the two. Both converters copy each field through the accessors, and the static one returns null
 * for null input.
 */
package com.htc.lib3.medialinksharedmodule.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.htcdlnainterface.InternalDLNAControlItemData;

/**
 * The class DLNAControlItemData is for HDK, package is com.htc.lib3.medialinksharedmodule.htcdlnainterface
 */
public class DLNAControlItemData implements Parcelable{
	
	//getter and setter
    public long getFileSize() {
		// The accessors only read or assign their field and do not check the values.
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
	 * getDuration and setDuration are backed by the field fDuration, which is the name the parcel
	 * code uses.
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

	//variables
	private String rendererID;
	private String contentTitle;
	private String contentArtist;
	private String contentAlbum;
	private String contentDate;
	private String thumbnailPath;
	private long currentIndex;
	private long fDuration;
	private long fileSize;
	private String downloadStoreAlbumArtPath;
	private String curContentID;
	
	/**
	 * Leaves strings null and longs 0 until they are set or read from a parcel.
	 */
	public DLNAControlItemData(){
	}
	
    // This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two
    // methods
    public static final Parcelable.Creator<DLNAControlItemData> CREATOR = new Parcelable.Creator<DLNAControlItemData>(){

			@Override   
			public DLNAControlItemData createFromParcel(Parcel in) {
				// Rebuilds the object through the Parcel constructor, which depends on the write
				// order below.
				return new DLNAControlItemData(in);
			}

			@Override
			public DLNAControlItemData[] newArray(int size) {
				// Returns an array of nulls of the requested size.
				return new DLNAControlItemData[size];
			}
    	
    };

	@Override
	public int describeContents() {
		// Zero means the parcelled form holds no file descriptors.
		return 0;
	}
	
	// Constructor that takes a Parcel and gives you an object populated with it's values
	public DLNAControlItemData(Parcel in) {
		readFromParcel(in);
	}
	/**
	 * Values are read back by position only. If a string read and a long read swap places, every
	 * later value shifts, so this list must match writeToParcel line for line.
	 */
	private void readFromParcel(Parcel in) {
		try{
			rendererID 		=	in.readString();
			contentTitle 	= 	in.readString();  
			contentArtist 	= 	in.readString();  
			contentAlbum 	= 	in.readString();  
			contentDate	 	= 	in.readString();  
			thumbnailPath 	= 	in.readString();  
			// The three longs come after the sixth string, in the order currentIndex, fDuration,
			// fileSize.
			currentIndex 	= 	in.readLong();  
			fDuration 		=   in.readLong(); 
			fileSize		=   in.readLong();
			downloadStoreAlbumArtPath = in.readString();
			curContentID    =  	in.readString();
	    }catch (NullPointerException e) {
	        // A NullPointerException, such as one from a null parcel, is printed rather than
	        // thrown, and the unread fields keep their defaults.
	        e.printStackTrace();
	    }
	}
	
	// Write the object's data to the passed-in Parcel
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are written as null and read back as null by Parcel. The flags argument is
		// not consulted.
		try{
			dest.writeString(rendererID);
			dest.writeString(contentTitle);
			dest.writeString(contentArtist);
			dest.writeString(contentAlbum);
			dest.writeString(contentDate);
			dest.writeString(thumbnailPath);
			dest.writeLong(currentIndex);
			dest.writeLong(fDuration);
			dest.writeLong(fileSize);
			dest.writeString(downloadStoreAlbumArtPath);
			dest.writeString(curContentID);
		}catch (NullPointerException e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * This method encapsulates <code>com.htc.htcdlnainterface.InternalDLNAControlItemData</code>. 
	 * 
	 * @return is <code>com.htc.htcdlnainterface.InternalDLNAControlItemData</code>
	 */
	public InternalDLNAControlItemData getInternalDLNAControlItemData(){
		// Copies all eleven values into a new internal object through the getters; the duration
		// goes through getDuration.
		InternalDLNAControlItemData InternalDLNAControlItemData = new InternalDLNAControlItemData();
		try{
		InternalDLNAControlItemData.setFileSize(this.getFileSize());
		InternalDLNAControlItemData.setRendererID(this.getRendererID());
		InternalDLNAControlItemData.setCurContentID(this.getCurContentID());
		InternalDLNAControlItemData.setThumbnailPath(this.getThumbnailPath());
		InternalDLNAControlItemData.setDownloadStoreAlbumArtPath(this.getDownloadStoreAlbumArtPath());
		InternalDLNAControlItemData.setCurrentIndex(this.getCurrentIndex());
		InternalDLNAControlItemData.setDuration(this.getDuration());
		InternalDLNAControlItemData.setContentDate(this.getContentDate());
		InternalDLNAControlItemData.setContentTitle(this.getContentTitle());
		InternalDLNAControlItemData.setContentArtist(this.getContentArtist());
		InternalDLNAControlItemData.setContentAlbum(this.getContentAlbum());
		}
		catch(java.lang.NullPointerException e){
			// If the copy stops on a NullPointerException, the partly filled object is still
			// returned.
			e.printStackTrace();
		}
		return InternalDLNAControlItemData;
	}
	
	/**
	 * This method has properties of <code>com.htc.htcdlnainterface.InternalDLNAControlItemData</code>. 
	 * 
	 * @return is <code>com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAControlItemData</code>
	 */
	public static DLNAControlItemData getDLNAControlItemData(InternalDLNAControlItemData in){
		DLNAControlItemData DLNAControlItemData;
		// A null input gives a null result, so callers must check before use.
		if(in == null){
			DLNAControlItemData = null;
		}else{
		// Performs the same eleven-field copy in the other direction, reading the internal
		// object's getters.
		DLNAControlItemData = new DLNAControlItemData();
		try{
		DLNAControlItemData.setFileSize(in.getFileSize());
		DLNAControlItemData.setRendererID(in.getRendererID());
		DLNAControlItemData.setCurContentID(in.getCurContentID());
		DLNAControlItemData.setThumbnailPath(in.getThumbnailPath());
		DLNAControlItemData.setDownloadStoreAlbumArtPath(in.getDownloadStoreAlbumArtPath());
		DLNAControlItemData.setCurrentIndex(in.getCurrentIndex());
		DLNAControlItemData.setDuration(in.getDuration());
		DLNAControlItemData.setContentDate(in.getContentDate());
		DLNAControlItemData.setContentTitle(in.getContentTitle());
		DLNAControlItemData.setContentArtist(in.getContentArtist());
		DLNAControlItemData.setContentAlbum(in.getContentAlbum());
		}
		catch(java.lang.NullPointerException e){
			e.printStackTrace();
		}
		}
		return DLNAControlItemData;
	}
	
}
