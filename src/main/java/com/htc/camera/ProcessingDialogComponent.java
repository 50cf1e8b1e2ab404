package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;

/**
 * Provide capability to show processing dialog.
 * <p>
 * It provides capability to show processing dialog when user wait a long time,
 * ex. storage processing.</p>
 */
public abstract class ProcessingDialogComponent extends ServiceCameraComponent
{
	// =========================================================================
	// Constructors
	// =========================================================================
	
	/**
	 * Initialize ProcessingDialogComponent instance.
	 * @param name Component name, use class name if it is null.
	 * @param isDepended Whether depended by other components.
	 * @param cameraActivity Camera activity instance, set it to null if you don't
	 * want to get it.
	 * @param needUIThread Indicates whether need UI thread for binding.
	 */
	protected ProcessingDialogComponent(String name, boolean isDepended, 
			HTCCamera cameraActivity, boolean needUIThread)
	{
		super(name, isDepended, cameraActivity, needUIThread);
	}
	
	// =========================================================================
	// Methods
	// =========================================================================
	
	/**
	 * Closes the processing dialog.
	 * @param handle The handle returned by showProcessingDialog.
	 */
	public abstract void closeProcessingDialog(Handle handle);
	
	/**
	 * Shows the processing dialog.
	 * @param textResId Resource id of the message.
	 * @return Handle of the dialog.
	 */
	public final Handle showProcessingDialog(int textResId)
	{
		// Uses mode 0.
		return showProcessingDialog(textResId, 0);
	}
	
	public final Handle showProcessingDialog(int textResId, int mode)
	{
		// Requires a non-null camera activity to resolve the string resource.
		HTCCamera cameraActivity = getCameraActivity();
		String message = cameraActivity.getString(textResId);
		return showProcessingDialog(message, mode);
	}
	
	public abstract Handle showProcessingDialog(String message, int mode);
}
