/*
 * Holds the descriptive metadata of one DLNA content item (paths, server name, tags and four
 * numeric measures) as a Parcelable so it can cross process boundaries. It also converts to and
 * from InternalDLNAContentItemDetails. writeToParcel and readFromParcel walk the same twenty
 * fields in one fixed order, which is not the declaration order. The two converters copy each
 * field one by one through the accessors, so adding a field means touching the accessors, both
 * parcel methods and both converters.
 */
package com.htc.lib3.medialinksharedmodule.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.htcdlnainterface.InternalDLNAContentItemDetails;

/**
 * The class DLNAContentItemDetails is for HDK, package is com.htc.lib3.medialinksharedmodule.htcdlnainterface
 */
public class DLNAContentItemDetails implements Parcelable {
    /**
     * The accessors below only read or assign their backing field, with no validation, so a null
     * is stored and returned as is.
     */
    public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getNameDMS() {
		return nameDMS;
	}
	public void setNameDMS(String nameDMS) {
		this.nameDMS = nameDMS;
	}

	public String getContentTrackNumber() {
		return contentTrackNumber;
	}
	public void setContentTrackNumber(String contentTrackNumber) {
		this.contentTrackNumber = contentTrackNumber;
	}

	public String getContentDiscNumber() {
		return contentDiscNumber;
	}
	public void setContentDiscNumber(String contentDiscNumber) {
		this.contentDiscNumber = contentDiscNumber;
	}

	/**
	 * The numeric values are plain longs with no unit or range check, and any that are never set
	 * stay 0.
	 */
	public long getContentFps() {
		return contentFps;
	}
	public void setContentFps(long contentFps) {
		this.contentFps = contentFps;
	}

	public long getContentDuration() {
		return contentDuration;
	}
	public void setContentDuration(long contentDuration) {
		this.contentDuration = contentDuration;
	}

	public long getContentBitRate() {
		return contentBitRate;
	}
	public void setContentBitRate(long contentBitRate) {
		this.contentBitRate = contentBitRate;
	}

	public long getContentSize() {
		return contentSize;
	}
	public void setContentSize(long contentSize) {
		this.contentSize = contentSize;
	}

	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentResolution() {
		return contentResolution;
	}
	public void setContentResolution(String contentResolution) {
		this.contentResolution = contentResolution;
	}

	public String getContentComposer() {
		return contentComposer;
	}
	public void setContentComposer(String contentComposer) {
		this.contentComposer = contentComposer;
	}

	public String getContentGenre() {
		return contentGenre;
	}
	public void setContentGenre(String contentGenre) {
		this.contentGenre = contentGenre;
	}

	public String getContentDate() {
		return contentDate;
	}
	public void setContentDate(String contentDate) {
		this.contentDate = contentDate;
	}

	public String getContentAlbum() {
		return contentAlbum;
	}
	public void setContentAlbum(String contentAlbum) {
		this.contentAlbum = contentAlbum;
	}

	public String getContentArtist() {
		return contentArtist;
	}
	public void setContentArtist(String contentArtist) {
		this.contentArtist = contentArtist;
	}

	public String getContentTitle() {
		return contentTitle;
	}
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentPath() {
		return contentPath;
	}
	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContentStatus() {
		return contentStatus;
	}
	public void setContentStatus(String contentStatus) {
		this.contentStatus = contentStatus;
	}

	public String getDownloadStoreAlbumArtPath() {
		return downloadStoreAlbumArtPath;
	}
	public void setDownloadStoreAlbumArtPath(String downloadStoreAlbumArtPath) {
		this.downloadStoreAlbumArtPath = downloadStoreAlbumArtPath;
	}

	//Variables
	private String thumbnailPath;
	private String nameDMS;
	private String contentTrackNumber;
	private String contentDiscNumber;
	/**
	 * contentFps, contentDuration, contentBitRate and contentSize are the only long fields; they
	 * are parcelled as a group between contentType and contentDiscNumber.
	 */
	private long contentFps; 
	private long contentDuration;
	private long contentBitRate; 
	private long contentSize;
	private String contentType;
	private String contentResolution; 
	private String contentComposer;
	private String contentGenre;
	private String contentDate;
	private String contentAlbum;
	private String contentArtist;
	private String contentTitle;
	private String contentPath;
	private String fileName;
	private String contentStatus;
	private String downloadStoreAlbumArtPath;
	
	/**
	 * Leaves every string null and every long 0; both conversion methods start from this state
	 * before copying values in.
	 */
	public DLNAContentItemDetails(){
		
	}
	
	// This is used to regenerate the object.
	// All Parcelables must have a CREATOR that implements these two methods
	public static final Parcelable.Creator<DLNAContentItemDetails> CREATOR = new Parcelable.Creator<DLNAContentItemDetails>() {
		// Delegates to the Parcel constructor, which reads the values back in writeToParcel order.
		public DLNAContentItemDetails createFromParcel(Parcel in) {
			return new DLNAContentItemDetails(in);
		}
		
		// Returns an array of the requested length whose entries are all null until the caller
		// fills them.
		public DLNAContentItemDetails[] newArray(int size) {
			return new DLNAContentItemDetails[size];
		}
	};
	
	/**
	 * Zero means the parcelled form holds no file descriptors, which fits since only strings and
	 * longs are written.
	 */
	public int describeContents() {
		return 0;
	}
	
	// Constructor that takes a Parcel and gives you an object populated with it's values
	public DLNAContentItemDetails(Parcel in) {
		readFromParcel(in);
	}
	/**
	 * Reads must mirror writeToParcel exactly, because a Parcel carries no field names. Swapping
	 * two reads would put, for example, the file name into thumbnailPath. Reading a long where a
	 * string was written would shift every later value.
	 */
	private void readFromParcel(Parcel in) {
		try{
			thumbnailPath			=	in.readString();
			fileName 				= 	in.readString();
			nameDMS 				= 	in.readString();
			contentPath 			= 	in.readString();
			contentTitle 			= 	in.readString();
			contentArtist 			= 	in.readString();
			contentAlbum 			= 	in.readString();
			contentDate 			= 	in.readString();
			contentGenre 			= 	in.readString();
			contentComposer 		= 	in.readString();
			contentResolution 		= 	in.readString();
			contentType 			= 	in.readString();
			// The four longs come after the twelfth string, matching the writeLong calls in
			// writeToParcel.
			contentSize 			= 	in.readLong();
			contentDuration 		= 	in.readLong();
			contentBitRate 			= 	in.readLong();
			contentFps 				= 	in.readLong();
			contentDiscNumber 		= 	in.readString();
			contentTrackNumber 		= 	in.readString();
			contentStatus 			= 	in.readString();
			downloadStoreAlbumArtPath = in.readString();	
		}catch (NullPointerException e) {
	        // A NullPointerException, such as one from a null parcel, is printed rather than
	        // thrown. Fields read before it keep their values and the rest stay at their defaults.
	        e.printStackTrace();
	    }
	}
	
	// Write the object's data to the passed-in Parcel
	public void writeToParcel(Parcel dest, int flags) {
		// Writes twelve strings, then four longs, then four strings. Parcel.writeString accepts
		// null and readString gives null back, so unset strings survive the round trip. The flags
		// argument is not consulted.
		try{
		    dest.writeString(thumbnailPath);
			dest.writeString(fileName);
			dest.writeString(nameDMS);
			dest.writeString(contentPath);
			dest.writeString(contentTitle);
			dest.writeString(contentArtist);
			dest.writeString(contentAlbum);
			dest.writeString(contentDate);
			dest.writeString(contentGenre);
			dest.writeString(contentComposer);
			dest.writeString(contentResolution);
			dest.writeString(contentType);
			dest.writeLong(contentSize);
			dest.writeLong(contentDuration);
			dest.writeLong(contentBitRate);
			dest.writeLong(contentFps);
			dest.writeString(contentDiscNumber);
			dest.writeString(contentTrackNumber);
			dest.writeString(contentStatus);
			dest.writeString(downloadStoreAlbumArtPath);
		}catch (NullPointerException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * This method encapsulates <code>com.htc.htcdlnainterface.InternalDLNAContentItemDetails</code>. 
	 * 
	 * @return is <code>com.htc.htcdlnainterface.InternalDLNAContentItemDetails</code>
	 */
	public InternalDLNAContentItemDetails getInternalDLNAContentItemDetails(){
		// Builds a new internal object and copies all twenty values through the getters, in an
		// order unrelated to the parcel order.
		InternalDLNAContentItemDetails InternalDLNAContentItemDetails = new InternalDLNAContentItemDetails();
		try{
		InternalDLNAContentItemDetails.setThumbnailPath(this.getThumbnailPath());
		InternalDLNAContentItemDetails.setNameDMS(this.getNameDMS());
		InternalDLNAContentItemDetails.setContentTrackNumber(this.getContentTrackNumber());
		InternalDLNAContentItemDetails.setContentDiscNumber(this.getContentDiscNumber());
		InternalDLNAContentItemDetails.setContentFps(this.getContentFps());
		InternalDLNAContentItemDetails.setContentDuration(this.getContentDuration());
		InternalDLNAContentItemDetails.setContentBitRate(this.getContentBitRate());
		InternalDLNAContentItemDetails.setContentSize(this.getContentSize());
		InternalDLNAContentItemDetails.setContentType(this.getContentType());
		InternalDLNAContentItemDetails.setContentResolution(this.getContentResolution());
		InternalDLNAContentItemDetails.setContentComposer(this.getContentComposer());
		InternalDLNAContentItemDetails.setContentGenre(this.getContentGenre());
		InternalDLNAContentItemDetails.setContentDate(this.getContentDate());
		InternalDLNAContentItemDetails.setContentAlbum(this.getContentAlbum());
		InternalDLNAContentItemDetails.setContentArtist(this.getContentArtist());
		InternalDLNAContentItemDetails.setContentTitle(this.getContentTitle());
		InternalDLNAContentItemDetails.setContentPath(this.getContentPath());
		InternalDLNAContentItemDetails.setFileName(this.getFileName());
		InternalDLNAContentItemDetails.setContentStatus(this.getContentStatus());
		InternalDLNAContentItemDetails.setDownloadStoreAlbumArtPath(this.getDownloadStoreAlbumArtPath());
		}
		catch(java.lang.NullPointerException e){
			// If the copy stops on a NullPointerException, the partly filled object is still
			// returned.
			e.printStackTrace();
		}
		return InternalDLNAContentItemDetails;
		
	}
	
	/**
	 * This method has properties of <code>com.htc.htcdlnainterface.InternalDLNAContentItemDetails</code>. 
	 * 
	 * @return is <code>com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAContentItemDetails</code>
	 */
	public static DLNAContentItemDetails getDLNAContentItemDetails(InternalDLNAContentItemDetails in){
		DLNAContentItemDetails DLNAContentItemDetails;
		
		// A null input yields null rather than an empty object, so callers must check the result.
		if(in == null){
			DLNAContentItemDetails = null;
		}else{
		// Performs the same twenty-field copy as getInternalDLNAContentItemDetails in the other
		// direction, taking each value from the internal object's getters.
		DLNAContentItemDetails = new DLNAContentItemDetails();
		try{
		DLNAContentItemDetails.setThumbnailPath(in.getThumbnailPath());
		DLNAContentItemDetails.setNameDMS(in.getNameDMS());
		DLNAContentItemDetails.setContentTrackNumber(in.getContentTrackNumber());
		DLNAContentItemDetails.setContentDiscNumber(in.getContentDiscNumber());
		DLNAContentItemDetails.setContentFps(in.getContentFps());
		DLNAContentItemDetails.setContentDuration(in.getContentDuration());
		DLNAContentItemDetails.setContentBitRate(in.getContentBitRate());
		DLNAContentItemDetails.setContentSize(in.getContentSize());
		DLNAContentItemDetails.setContentType(in.getContentType());
		DLNAContentItemDetails.setContentResolution(in.getContentResolution());
		DLNAContentItemDetails.setContentComposer(in.getContentComposer());
		DLNAContentItemDetails.setContentGenre(in.getContentGenre());
		DLNAContentItemDetails.setContentDate(in.getContentDate());
		DLNAContentItemDetails.setContentAlbum(in.getContentAlbum());
		DLNAContentItemDetails.setContentArtist(in.getContentArtist());
		DLNAContentItemDetails.setContentTitle(in.getContentTitle());
		DLNAContentItemDetails.setContentPath(in.getContentPath());
		DLNAContentItemDetails.setFileName(in.getFileName());
		DLNAContentItemDetails.setContentStatus(in.getContentStatus());
		DLNAContentItemDetails.setDownloadStoreAlbumArtPath(in.getDownloadStoreAlbumArtPath());
		}
		catch(java.lang.NullPointerException e){
			e.printStackTrace();
		}
		}
		return DLNAContentItemDetails;
	}
}
