package com.htc.camera.capturemode;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;

//*****************************************************************************
// <MainVideoCaptureMode>
//*****************************************************************************

/**
 * <p>Represents capture mode of main camera for recording video.</p>
 * 
 */
public class MainVideoCaptureMode extends SimpleCaptureMode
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
		// Delegates to duplicate(), which returns the concrete MainVideoCaptureMode type.
		return this.duplicate(name);
	}

//==========================================================================================
// Constructor
//==========================================================================================
	/**
	 * <p>Initializes a new instance of the "MainVideoCaptureMode" class.</p>
	 * 
	 * <p>This constructor is used for cloning.</p>
	 * 
	 * @param mainVideoCaptureMode Capture mode to copy.
	 * @param name Name of copied object.
	 */
	MainVideoCaptureMode(MainVideoCaptureMode mainVideoCaptureMode, String name)
	{
		super(mainVideoCaptureMode, name);
	}
	/**
	 * <p>Initializes a new instance of the "MainVideoCaptureMode" class.</p>
	 * 
	 * @param camera Camera application.
	 */
	MainVideoCaptureMode(HTCCamera camera)
	{
		// This is fixed to the main camera in video mode.
		super("Main Camera (Video) Mode", camera, CameraType.Main, CameraMode.Video);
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
	public MainVideoCaptureMode duplicate(String name)
	{
		return new MainVideoCaptureMode(this, name);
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
		return this.getCameraActivity().getString(R.string.default_capture_mode_main_camera_video_description);
	}
	
	/**
	 * <p>Gets display name of this capture mode.</p>
	 * 
	 * @return Display name.
	 */
	@Override
	public String getDisplayName()
	{
		return this.getCameraActivity().getString(R.string.default_capture_mode_main_camera_video);
	}
	
	/**
	 * <p>Gets resource ID of corresponding image.</p>
	 * 
	 * @param imageUsage Image usage.
	 * @return Resource ID of image.
	 */
	@Override
	public int getImageResourceId(ImageUsage imageUsage)
	{
		switch (imageUsage)
		{
			case BANNER_BACKGROUND:
				// Same raw banner ID as the main photo mode, so both modes show one banner
				// background.
				return 2130837739;
				
			case CAMERA_MENU:
			case CAROUSEL_MENU:
			// The banner icon reuses the menu button drawable.
			case BANNER_ICON:
				return R.drawable.btn_camera_option_video;
				
			default:
				return 0;
		}
	}
	
//==========================================================================================
// Implementations
//==========================================================================================
	/**
	 * <p>Creates custom settings of this capture mode.</p>
	 * This method will be invoked by {@link CaptureMode#getCustomSettings()}.
	 * 
	 * @param name Name of custom settings.
	 * @return Custom settings.
	 */
	@Override
	protected CameraSettings onCreateCustomSettings(String name)
	{
		// A null name falls back to "main-video", which keeps video settings apart from the other
		// modes' stores.
		return new CameraSettings(this.getCameraActivity(), (name != null) ? name : "main-video");
	}
}
