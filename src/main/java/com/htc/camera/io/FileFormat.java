package com.htc.camera.io;

/**
 * The format of file.
 */
public enum FileFormat {
	
	
    /**
     * Unknown format.
     */
	Unknown("", ""),
	/**
	 * DNG file.
	 */
	Dng("image/dng", ".dng"),
	/**
	 * JPEG file.
	 */
	Jpeg("image/jpeg", ".jpg"),
	/**
	 * JPS file.
	 */
	Jps("image/jps", ".jps"),
	/**
	 * MPO file.
	 */
	Mpo("image/mpo", ".mpo"),
	/**
	 * MPEG4 file.
	 */
	Mpeg4("video/mp4", ".mp4"),
	/**
	 * MPEG4 file for 3D video.
	 */
	Mpeg4For3D("video/mp4-3d", ".mp4"),
	/**
	 * 3GPP file.
	 */
	ThreeGPP("video/3gpp", ".3gp"),
	/**
	 * GIF file.
	 */
	Gif("image/gif", ".gif"),
	/**
	 * Mpeg4 and Mpeg4For3D share ".mp4", so the extension alone does not identify the format.
	 */
	;
	
	
	
	//============================================================
	// Constructor
	//============================================================
	
	
	
	/**
	 * Initialize a FileFormat
	 * @param mimeType The mime type.
	 * @param fileNameExtension The filename extension.
	 */
	private FileFormat(String mimeType, String fileNameExtension)
	{
		this.mimeType = mimeType;
		this.fileNameExtension = fileNameExtension;
	}
	
	
	
	//============================================================
	// Fields
	//============================================================
	
	
	
	/**
	 * The file name extension.
	 */
	public final String fileNameExtension;
	/**
	 * The mime type.
	 */
	public final String mimeType;
	
	
	
	//============================================================
	// Operations
	//============================================================
	
	
	/**
	 * Get file format from Mime Type.
	 * @param mimeType The mime type.
	 * @return The matching file format, or Unknown if none matches.
	 */
	public static FileFormat fromMimeType(String mimeType) {
		
		
		// image / video
		if(mimeType!=null)
		{
			// Requires a non-empty major type before the slash; matching is case-sensitive and
			// ignores any parameters after the minor type only if they are absent. For example,
			// "image/jpeg" gives Jpeg, but "IMAGE/JPEG" or "image/jpeg; q=1" gives Unknown.
			final int index = mimeType.indexOf('/');
			if(index > 0)
			{
				final String mimeMajorType = mimeType.substring(0, index);
				final String mimeMinorType = mimeType.substring(index + 1);
				
				if(mimeMajorType.equals("image"))
				{
					if(mimeMinorType.equals("gif"))
					{
						return Gif;
					}
					else if(mimeMinorType.equals("jpeg"))
					{
						return Jpeg;
					}
					else if(mimeMinorType.equals("jps"))
					{
						return Jps;
					}
					else if(mimeMinorType.equals("mpo"))
					{
						return Mpo;
					}
					else if(mimeMinorType.equals("dng") 
							|| mimeMinorType.equals(" x-adobe-dng") 
							|| mimeMinorType.equals("x-adobe-dng"))
					{
						return Dng;
					}
				}
				else if(mimeMajorType.equals("video"))
				{
					if (mimeMinorType.equals("mp4"))
					{
						return Mpeg4;
					}
					else if (mimeMinorType.equals("mp4-3d"))
					{
						return Mpeg4For3D;
					}
					else if (mimeMinorType.equals("3gpp"))
					{
						return ThreeGPP;
					}
				}
			}
		}
		
		
		// Unknown
		return Unknown;
		
		
	}
	
	
	/**
	 * Check if this format is image file.
	 * @return True if this format is image file.
	 */
	public boolean	isImage() {			
		// The strict length check means a bare "image/" is not an image, and Unknown's empty type
		// is neither image nor video.
		return mimeType.length() > 6 && mimeType.substring(0, 6).equals("image/");
	}
	
	
	/**
	 * Check if this format is video file.
	 * @return True if this format is video file.
	 */
	public boolean	isVideo() {			
		return mimeType.length() > 6 && mimeType.substring(0, 6).equals("video/");
	}
	
	
}
