package com.htc.camera;

import android.content.res.Resources;

import com.htc.camera.component.ServiceCameraComponent;

/**
 * Provides toast functions.
 * <p>
 * Component provides toast function</p>
 */
public abstract class ToastComponent extends ServiceCameraComponent
{
	// =========================================================================
	// Constructors
	// =========================================================================
	
	/**
	 * Initialize ToastComponent instance.
	 * @param name Component name, use class name if it is null.
	 * @param isDepended Whether depended by other components.
	 * @param cameraActivity Camera activity instance, set it to null to use default camera activity.
	 * @param needUIThread Indicates whether need UI thread for binding.
	 */
	protected ToastComponent(String name, boolean isDepended ,HTCCamera cameraActivity,
			boolean needUIThread)
	{
		super(name, isDepended, cameraActivity, needUIThread);
	}
	
	// =========================================================================
	// Methods
	// =========================================================================
	
	/**
	 * Cancel toast.
	 * @param toast Handler of toast will cancel.
	 */
	public abstract void cancelToast(Handle toast);

	/**
	 * Show default toast.
	 * @param message The message want to show.
	 * @return Handler of the toast.
	 */
	public abstract Handle showToast(String message);

	/**
	 * Show toast with specific duration.
	 * @param message The message want to show.
	 * @param durationMs Duration of showing time in ms.
	 * @return Handler of the toast.
	 */
	public abstract Handle showToast(String message, int durationMs);


	/**
	 * Resolves the resource on the calling thread and then shows the toast for durationMs.
	 */
	public final Handle showToast(int messageId, int durationMs)
	{
		Resources res = getResources();
		String msgStr = res.getString(messageId);
		return showToast(msgStr, durationMs);
	}
	
	// =========================================================================
	// Public Methods
	// =========================================================================
	
	/**
	 * Show toast.
	 * <p>
	 * Show toast with a duration of 3000 ms.</p>
	 * @param messageId The resource is of the message want to show.
	 * @return Handler of the toast.
	 */
	public final Handle showToast(int messageId)
	{
		Resources res = getResources();
		String msgStr = res.getString(messageId);
		// Default duration is 3000 ms.
		return showToast(msgStr, 3000);
	}
}
