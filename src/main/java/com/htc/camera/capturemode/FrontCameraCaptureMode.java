package com.htc.camera.capturemode;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;

//*****************************************************************************
// <FrontCameraCaptureMode>
//*****************************************************************************

/**
 * <p>Represents capture mode of single front camera.</p>
 * 
 */
public class FrontCameraCaptureMode extends MultiCameraModesCaptureMode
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
		// Delegates to duplicate(), which returns the concrete FrontCameraCaptureMode type rather
		// than the base CaptureMode.
		return this.duplicate(name);
	}

//==========================================================================================
// Constructor
//==========================================================================================
	/**
	 * <p>Initializes a new instance of the "FrontCameraCaptureMode" class.</p>
	 * 
	 * <p>This constructor is used for cloning.</p>
	 * 
	 * @param frontCameraCaptureMode Front camera capture mode to copy
	 * @param name Name of copied object.
	 */
	FrontCameraCaptureMode(FrontCameraCaptureMode frontCameraCaptureMode, String name)
	{
		super(frontCameraCaptureMode, name);
	}
	/**
	 * <p>Initializes a new instance of the "FrontCameraCaptureMode" class.</p>
	 * 
	 * @param camera Camera application.
	 */
	FrontCameraCaptureMode(HTCCamera camera)
	{
		// With null mode and null name, the base constructor's defaults apply; the null name
		// selects the "front" settings.
		this(camera, null, null);
	}
	/**
	 * <p>Initializes a new instance of the "FrontCameraCaptureMode" class.</p>
	 * 
	 * @param camera Camera application.
	 * @param cameraMode Camera mode.
	 * @param name Name of custom settings.
	 */
	FrontCameraCaptureMode(HTCCamera camera, CameraMode cameraMode, String name)
	{
		// This fixes the camera type to Front; the camera mode is still chosen by the caller.
		super("Front Camera Capture Mode", camera, CameraType.Front, cameraMode, name);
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
	public FrontCameraCaptureMode duplicate(String name)
	{
		return new FrontCameraCaptureMode(this, name);
	}

//==========================================================================================
// Properties (Protected)
//==========================================================================================	
	/**
	 * <p>Gets description of this capture mode.</p>
	 * 
	 * @return Description.
	 */	
	@Override
	public String getDescription() 
	{
		return this.getCameraActivity().getString(R.string.default_capture_mode_front_camera_description);
	}
	
	/**
	 * <p>Gets display name of this capture mode.</p>
	 * 
	 * @return Display name.
	 */
	@Override
	public String getDisplayName()
	{
		return this.getCameraActivity().getString(R.string.default_capture_mode_front_camera);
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
				return R.drawable.capture_mode_banner_selfie;
				
			case BANNER_ICON:
				return R.drawable.indicator_sb_selfie;
				
			case CAMERA_MENU:
			case CAROUSEL_MENU:
				return R.drawable.btn_camera_option_selfie;
				
			default:
				// PRIMARY_CAPTURE_BUTTON and any other usage not listed get 0, meaning no image.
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
		// A null name falls back to "front", so every unnamed front mode shares one settings
		// store.
		CameraSettings customSettings = new CameraSettings(this.getCameraActivity(), (name != null) ? name : "front");
		// Live face beautifier is on by default, but only until the user stores a value of their
		// own.
		customSettings.setDefaultValue("pref_live_face_beautifier", true);
		return customSettings;
	}
}
