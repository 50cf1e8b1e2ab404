package com.htc.camera.media;

import android.net.Uri;
import android.util.Log;

import com.htc.camera.CloneableObject;
import com.htc.camera.Duration;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.Path;

/**
 * A structure containing media information for basic media.
 */
public class MediaInfo implements CloneableObject, Cloneable {

	//////////////////////////////////////////////////////////////////////////////////////////
    // Definition of private data
    //////////////////////////////////////////////////////////////////////////////////////////
	/** A string represents name of the class. */
	protected final String TAG = "MediaInfo";


	//////////////////////////////////////////////////////////////////////////////////////////
    // Definition of media data
    //////////////////////////////////////////////////////////////////////////////////////////

	/** The content URI where the media is stored. */
	public volatile Uri contentUri;

	/** The path where the media file is stored. */
	public volatile Path filePath;

	/** The type of the media file format. */
	public volatile FileFormat fileFormat = FileFormat.Unknown;

	/** The duration of the media. */
	public volatile Duration duration;

	/** The orientation of media. */
	public volatile int orientation;

	/** A boolean to indicate whether this media is dual lens */
	public volatile Boolean isDualLens;

	/** The time when the media was taken. */
	public volatile long takenTime;


	//////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes a structure containing media information.
     */
	public MediaInfo() {
	}

	/**
	 * Initializes a structure containing media information with specified values.
	 * @param contentUri Indicates the URI of this media which can be used in insert() of ContentProvider.
	 * @param fileFormat The file format.
	 */
	public MediaInfo(Uri contentUri, FileFormat fileFormat) {
		this(contentUri, null, fileFormat);
	}

	public MediaInfo(Uri contentUri, Path filePath, FileFormat fileFormat) {
		// A taken time of -1 marks it as unknown, the same value clear() restores.
		this(contentUri, filePath, fileFormat, -1L);
	}

	public MediaInfo(Uri contentUri, Path filePath, FileFormat fileFormat, long takenTime) {
		this.contentUri = contentUri;
		this.filePath = filePath;
		this.fileFormat = fileFormat;
		this.takenTime = takenTime;
	}


	//////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////////////////////////////////////

	public void clear() {

		this.contentUri = null;
		this.duration = null;
		// The format is reset to Unknown rather than null, matching the field's initial value.
		this.fileFormat = FileFormat.Unknown;
		this.filePath = null;
		this.isDualLens = null;
		this.orientation = 0;
		// Resets to -1 (unknown), not 0, matching the default used by the shorter constructors.
		this.takenTime = -1L;
	}

	@Override
	public MediaInfo clone() {
		MediaInfo clonedObject;
		try {
			// This is a shallow copy: the URI, path and duration objects are shared with the
			// source.
			clonedObject = (MediaInfo)super.clone();
		}
		catch (CloneNotSupportedException e) {
			Log.e(TAG, "clone() - Clone not supported");
			// This fallback keeps only the URI, path and format; the other fields take their
			// defaults.
			clonedObject = new MediaInfo(this.contentUri, this.filePath, this.fileFormat);
		}
		return clonedObject;
	}

	public void copyFrom(MediaInfo value) {
		// A null source is ignored, and this object keeps its current values.
		if (value == null)
			return;
		// References are copied as they are, so both objects share the same Uri, Path and Duration
		// instances.
		this.contentUri = value.contentUri;
		this.duration = value.duration;
		this.fileFormat = value.fileFormat;
		this.filePath = value.filePath;
		this.isDualLens = value.isDualLens;
		this.orientation = value.orientation;
		this.takenTime = value.takenTime;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MediaInfo))
			return false;

		MediaInfo another = (MediaInfo)obj;
		if (!((this.contentUri != null) ? this.contentUri.equals(another.contentUri) : (another.contentUri == null)))
			return false;
		if (!((this.filePath != null) ? this.filePath.equals(another.filePath) : (another.filePath == null)))
			return false;
		if (this.fileFormat != another.fileFormat)
			return false;
		if (!((this.isDualLens != null) ? this.isDualLens.equals(another.isDualLens) : (another.isDualLens == null)))
			return false;
		if (!((this.duration != null) ? this.duration.equals(another.duration) : (another.duration == null)))
			return false;
		if (this.orientation != another.orientation)
			return false;
		if (this.takenTime != another.takenTime)
			return false;

		return true;
	}

	public String getFileName() {
		return (this.filePath != null) ? this.filePath.fileName : null;
	}

	public String getFullPath() {
		return (this.filePath != null) ? this.filePath.getFullPath() : null;
	}

	public String getMimeType() {
		return (this.fileFormat != null) ? this.fileFormat.mimeType : null;
	}

	public final boolean isImage() {
		return ((this.fileFormat != null) ? this.fileFormat.isImage() : false);
	}

	public final boolean isVideo() {
		return ((this.fileFormat != null) ? this.fileFormat.isVideo() : false);
	}

	@Override
	public int hashCode() {
		Uri contentUri = this.contentUri;
		Path filePath = this.filePath;
		int a = (contentUri != null) ? contentUri.hashCode() : 0;
		int b = (filePath != null) ? filePath.hashCode() : 0;
		// The upper 16 bits come from the URI hash and the lower 16 from the path hash. For
		// example, hashes 0x12345678 and 0x9ABCDEF0 give 0x5678DEF0. Objects that are equal have
		// equal URIs and paths, so they always share a hash.
		return (((a << 16) & 0xffff0000) | (b & 0x0000ffff));
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append((this.contentUri != null) ? this.contentUri : "(No content URI)");
		builder.append(", ");
		builder.append((this.filePath != null) ? this.filePath : "(No file path)");
		return builder.toString();
	}
}
