package com.htc.camera;

import android.graphics.drawable.Drawable;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;

/**
 * Capture bar service. Visibility, icon, timer and indicator changes all return handles that the
 * caller must pass back to undo them.
 */
public abstract class ICaptureBar extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected ICaptureBar(String componentName, boolean isRequired, HTCCamera camera, boolean isThreadContentProvider)
	{
		// The flags are forwarded to ServiceCameraComponent unchanged.
		super(componentName, isRequired, camera, isThreadContentProvider);
	}
	
	// PUBLIC ENUM
	
	/**
	 * Capture button style
	 */
	public enum CaptureButtonStyle
	{
		/**
		 * Photo and Video Button
		 */
		Dual,
		/**
		 * Photo Button
		 */
		Photo,
		/**
		 * Video Button
		 */
		Video,
	};
	
	/**
	 * Capture button enum value
	 */
	public enum CaptureButton
	{
		/**
		 * These name which button an icon applies to in setCaptureIcon. Dual exists only in
		 * CaptureButtonStyle, not here.
		 */
		Photo,
		Video,
	};
	
	// PUBLIC FIELDS
	
	/**
	 * The property to know whether the hardware camera button is pressed or not.
	 */
	public static final PropertyKey<Boolean> PROPERTY_IS_HW_CAMERA_BUTTON_PRESSED = new PropertyKey<Boolean>("IsHwCameraButtonPressed", Boolean.class, ICaptureBar.class, 1, false);
	
	// PUBLIC PROPERTIES
	
	/**
	 * The property to know status of capture button is pressed or not.
	 */
	public final Property<Boolean> isPhotoCaptureButtonPressed = new Property<Boolean>("ICaptureBar.IsPhotoCaptureButtonPressed", 3, this.propertyOwnerKey, false);
	
	/**
	 * The property to know status of capture button is pressed or not.
	 */
	public final Property<Boolean> isVideoCaptureButtonPressed = new Property<Boolean>("ICaptureBar.IsVideoCaptureButtonPressed", 3, this.propertyOwnerKey, false);
	
	// PUBLIC METHODS
	
	/**
	 * Disable capture bar.
	 * @param priority - The priority
	 * @return The handle.
	 */
	public abstract CloseableHandle disableCaptureBar(int priority);
	
	/**
	 * Restores capture bar visibility.
	 * @param handle - The handle returned by setCaptureBarVisibility().
	 */
	public void restoreCaptureBarVisibility(Handle handle)
	{
		// Restores with zero delay. Pass the handle returned by setCaptureBarVisibility.
		this.restoreCaptureBarVisibility(handle, 0);
	}
	
	/**
	 * Restores capture bar visibility.
	 * @param handle - The handle returned by setCaptureBarVisibility().
	 * @param delay - The delay before restoring visibility.
	 */
	public abstract void restoreCaptureBarVisibility(Handle handle, int delay);

	/**
	 * Sets capture bar visibility.
	 * @param isStatusChangeHandle - Flag as "is status change handle".
	 * @return The handle used to restore the visibility later.
	 */
	public Handle setCaptureBarVisibility(boolean isStatusChangeHandle)
	{
		// Uses priority 0. Keep the returned handle, because restoreCaptureBarVisibility needs it
		// to undo the change.
		return this.setCaptureBarVisibility(isStatusChangeHandle, 0);
	}
	
	/**
	 * Sets capture bar visibility.
	 * @param isStatusChangeHandle - Flag as "is status change handle".
	 * @param priority - The priority.
	 * @return The handle used to restore the visibility later.
	 */
	public abstract Handle setCaptureBarVisibility(boolean isStatusChangeHandle, int priority);

	/**
	 * Restore capture button icon
	 * @param handle - the handle return by setCaptureIcon
	 */
	public abstract void restoreCaptureIcon(Handle handle);

	/**
	 * Show specified capture icon
	 * @param captureButton - The capture button
	 * @param icon - the icon
	 * @param priority - the priority
	 * @return handle
	 */
	public abstract Handle setCaptureIcon(CaptureButton captureButton, Drawable icon, int priority);

	/**
	 * Show recording timer 
	 * @param durationText - The duration text to show
	 * @param priority - The priority
	 * @return The handle used to hide timer later
	 */
	public abstract Handle showRecordingTimer(CharSequence durationText, int priority);

	/**
	 * Hide recording timer 
	 * @param handle - The timer handle returned by showRecordingTimer()
	 */
	public abstract void hideRecordingTimer(Handle handle);
	
	/**
	 *  Update current recording time duration for timer timebase.
	 *  @param handle - The timer handle returned by showRecordingTimer()
	 *  @param durationText - The duration text to show
	 *  @return true if updating successfully, otherwise false
	 */
	public abstract boolean updateRecordingTimer(Handle handle, CharSequence durationText);
	
	/**
	 *  change recording timer's status to warning state
	 *  @param handle - The timer handle returned by showRecordingTimer()
	 *  @param warning - If true,change state to warning;otherwise,change state to normal.
	 *  @return true if updating successfully, otherwise false
	 */
	public abstract boolean updateRecordingTimer(Handle handle, boolean warning);

	
	/**
	 * Show indicator
	 * @param indicatorIcon - The indicator icon
	 * @param priority - The priority
	 * @return The handle used to hide indicator later
	 */
	public abstract Handle showIndicator(Drawable indicatorIcon, int priority);
	
	/**
	 * Hide indicator
	 * @param handle - The indicator handle by returned showIndicator()
	 */
	public abstract void hideIndicator(Handle handle);

	
	/**
	 * Invalidate capture button icon
	 * @param handle - The icon reset handle  
	 */
	public abstract void invalidateCaptureButtonIcon(Handle handle);
}
