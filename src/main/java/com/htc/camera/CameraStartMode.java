/*
 * Start modes, each fixing whether the camera runs as a service and whether photo and video modes
 * are offered.
 */
package com.htc.camera;

public enum CameraStartMode {
	/**
	 * Only Generic and Album use the three-argument form with service mode false; both support
	 * photo and video.
	 */
	Generic(false, true, true),
	GenericService(true, true),
	GenericServiceCamera(true, false),
    GenericServiceCamcorder(false, true),
    Album(false, true, true),
	ContactsPhoto(true, false),
	SquarePhoto(true, false),
	MmsPhoto(true, false),
	MmsVideo(false, true),
	NotesPhoto(true, false),
	NotesVideo(false, true),
	WatchCompanionPhoto(true, false),
	WatchCompanionVideo(false, true),
	;

	// [Constructors]------------------------------------------------------------------------------
	CameraStartMode(boolean isServiceMode, boolean isSupportPhotoMode, boolean isSupportVideoMode) {
		this.isServiceMode = isServiceMode;
		this.supportsPhotoMode = isSupportPhotoMode;
		this.supportsVideoMode = isSupportVideoMode;
	}
	
	/**
	 * The two-argument form defaults service mode to true. For example, MmsVideo(false, true)
	 * becomes service mode true, photo false, video true.
	 */
	CameraStartMode(boolean isSupportPhotoMode, boolean isSupportVideoMode) {
		this(true, isSupportPhotoMode, isSupportVideoMode);
	}
	
	// [Public fields]-----------------------------------------------------------------------------
	public final boolean isServiceMode;
	public final boolean supportsPhotoMode;
	public final boolean supportsVideoMode;
}
