package com.htc.camera;

import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;
import com.htc.camera.imaging.ImageEventArgs;

import java.io.IOException;

/**
 * Photo capture handler. The JPEG event key's name is "onPictureTakenReceived", which differs from
 * the constant's name, so lookups by string must use that value.
 */
public interface IPhotoCaptureHandler extends IComponent
{
	// EVENT
	
	/**
	 * The event used to get postview image data.
	 */
	public static final EventKey<ImageEventArgs> EVENT_POSTVIEW_RECEIVED = new EventKey<ImageEventArgs>("PostviewReceived", ImageEventArgs.class, IPhotoCaptureHandler.class);
	
	/**
	 * The event used to get jpeg image data.
	 */
	public static final EventKey<DriverCallBackEventArgs> EVENT_JPEG_RECEIVED = new EventKey<DriverCallBackEventArgs>("onPictureTakenReceived", DriverCallBackEventArgs.class, IPhotoCaptureHandler.class);
	
	// PROPERTY
	
	/**
	 * The property to get the progress state of taking picture.
	 */
	public static final PropertyKey<TakingPictureState> PROPERTY_TAKING_PICTURE_STATE = new PropertyKey<TakingPictureState>("TakingPictureState", TakingPictureState.class, IPhotoCaptureHandler.class, TakingPictureState.Preparing);
	
	// PUBLIC METHODS

	/**
	 * Cancel taking picture.
	 * @param captureHandle - The capture handle.
	 * @param cameraController - The camera controller.
	 * @return Whether cancellation is successful or not. True means successful.
	 */
	public boolean cancelTakingPicture(CaptureHandle captureHandle, CameraController cameraController);
	
	/**
	 * Take picture.
	 * @param captureHandle - Capture hanlde.
	 * @param cameraController - The camera controller.
	 * @return Whether taking picture is successful or not. True means successful.
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	public boolean takePicture(CaptureHandle captureHandle, CameraController cameraController) throws IOException, InterruptedException;
}
