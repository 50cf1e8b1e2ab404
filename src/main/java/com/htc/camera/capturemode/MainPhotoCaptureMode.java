package com.htc.camera.capturemode;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;

//*****************************************************************************
// <MainPhotoCaptureMode>
//*****************************************************************************

/**
 * <p>Represents capture mode of main camera for taking photo.</p>
 * 
 */
public final class MainPhotoCaptureMode extends SimpleCaptureMode
{
//==========================================================================================
// Interface Implementation (protected)
//==========================================================================================
	/**
	 * <p>Create a deep copy of this object.</p>
	 * 
	 * @param name Name of copied object.
	 * 
	 * @return A deep copy of this object.
	 */
	@Override
	public CaptureMode clone(String name)
	{
		// Delegates to duplicate(), which returns the concrete MainPhotoCaptureMode type.
		return this.duplicate(name);
	}

//==========================================================================================
// Constructor
//==========================================================================================
	/**
	 * <p>Initializes a new instance of the "MainPhotoCaptureMode" class.</p>
	 * 
	 * <p>This constructor is used for cloning.</p>
	 * 
	 * @param mainPhotoCaptureMode Capture mode to copy.
	 * @param name Name of copied object.
	 */
	MainPhotoCaptureMode(MainPhotoCaptureMode mainPhotoCaptureMode, String name)
	{
		super(mainPhotoCaptureMode, name);
	}
	/**
	 * <p>Initializes a new instance of the "MainPhotoCaptureMode" class</p>
	 * 
	 * @param camera Camera application.
	 */
	MainPhotoCaptureMode(HTCCamera camera)
	{
		// This is fixed to the main camera in photo mode; there is no onCreateCustomSettings
		// override here, so the settings name comes from the base class.
		super("Main Camera (Photo) Mode", camera, CameraType.Main, CameraMode.Photo);
	}
	
//==========================================================================================
// Methods
//==========================================================================================
	/**
	 * <p>Create a deep copy of this object.</p>
	 * 
	 * @param name Name of copied object.
	 * 
	 * @return A deep copy of this object.
	 */
	public MainPhotoCaptureMode duplicate(String name)
	{
		return new MainPhotoCaptureMode(this, name);
	}

//==========================================================================================
// Properties (Public)
//==========================================================================================
	/**
	 * <p>Gets description of this capture mode.</p>
	 * 
	 * @return Description.
	 */	
	@Override
	public String getDescription() 
	{
		return this.getCameraActivity().getString(R.string.default_capture_mode_main_camera_photo_description);
	}
	
	/**
	 * <p>Gets display name of this capture mode.</p>
	 * 
	 * @return Display name.
	 */
	@Override
	public String getDisplayName()
	{
		return this.getCameraActivity().getString(R.string.default_capture_mode_main_camera_photo);
	}
	
	/**
	 * <p>Gets resource ID of corresponding image.</p>
	 * 
	 * @param imageUsage Capture mode image usage.
	 * @return Resource ID of image.
	 */
	@Override
	public int getImageResourceId(ImageUsage imageUsage)
	{
		switch (imageUsage)
		{
			case BANNER_BACKGROUND:
				// The banner background is a raw resource ID rather than an R constant, and the
				// video mode returns the same value.
				return 2130837739;
				
			case BANNER_ICON:
				return R.drawable.indicator_sb_main_photo;
				
			case CAMERA_MENU:
			case CAROUSEL_MENU:
				return R.drawable.btn_camera_option_main_photo;
				
			default:
				// PRIMARY_CAPTURE_BUTTON and any other usage not listed get 0.
				return 0;
		}
	}
}
