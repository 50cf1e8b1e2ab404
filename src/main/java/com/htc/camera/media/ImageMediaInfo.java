package com.htc.camera.media;

import android.net.Uri;
import android.util.Log;

import com.htc.camera.imaging.Size;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.Path;

/**
 * A structure containing media information for image.
 */
public class ImageMediaInfo extends MediaInfo {

	//////////////////////////////////////////////////////////////////////////////////////////
    // Definition of media data
    //////////////////////////////////////////////////////////////////////////////////////////
    /** The pixel size (horizontal resolution x vertical resolution) */
    public volatile Size pixelSize;


	//////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes a structure containing media information.
     */
	public ImageMediaInfo() {
		super();
	}

	/**
	 * Initializes a structure containing media information with specified values.
	 * @param contentUri Indicates the URI of this media which can be used in insert() of ContentProvider.
	 * @param filePath Indicates the path of this media.
	 * @param fileFormat The file format.
	 */
	public ImageMediaInfo(Uri contentUri, Path filePath, FileFormat fileFormat) {
		super(contentUri, filePath, fileFormat);
	}


	//////////////////////////////////////////////////////////////////////////////////////////
    // Public overriding methods
    //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void clear() {
		super.clear();
		this.pixelSize = null;
	}

	@Override
	public ImageMediaInfo clone() {
		ImageMediaInfo clonedObject;
		try {
			clonedObject = (ImageMediaInfo)super.clone();
			// The pixel size is copied rather than shared, so changing it on the clone leaves the
			// source untouched; a null size stays null.
			clonedObject.pixelSize = (this.pixelSize != null) ? new Size(this.pixelSize) : null;
		}
		catch (ClassCastException e) {
			Log.e("MediaInfo", "clone() - Clone not supported");
			// This fallback builds a new object from the URI, path and format only, so it carries
			// no duration, orientation, dual-lens flag, taken time or pixel size.
			clonedObject = new ImageMediaInfo(this.contentUri, this.filePath, this.fileFormat);
		}
		return clonedObject;
	}

	@Override
	public void copyFrom(MediaInfo value) {
		super.copyFrom(value);
		if (value instanceof ImageMediaInfo) {
			ImageMediaInfo newValue = (ImageMediaInfo)value;
			// When the source is a plain MediaInfo, the pixel size is kept as it was and not
			// cleared.
			this.pixelSize = (newValue.pixelSize != null) ? new Size(newValue.pixelSize) : null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj) || !(obj instanceof ImageMediaInfo))
			return false;
		ImageMediaInfo another = (ImageMediaInfo)obj;
		// Two null pixel sizes count as equal; the base class has already compared the shared
		// fields.
		return ((this.pixelSize != null) ? this.pixelSize.equals(another.pixelSize) : (another.pixelSize == null));
	}
}
