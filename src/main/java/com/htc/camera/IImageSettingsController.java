package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;

/**
 * Image tuning service. Float settings default to 0 and string settings default to "auto". The
 * auto-exposure and white balance locks are handle-based.
 */
public abstract class IImageSettingsController extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected IImageSettingsController(String componentName, boolean isRequired, HTCCamera camera, CameraThread cameraThread, boolean isThreadContentProvider)
	{
		// Bound to the given CameraThread.
		super(componentName, isRequired, camera, cameraThread, isThreadContentProvider);
	}
	
	// PUBLIC PROPERTIES
	
	/**
	 * The brightness of the image.
	 */
	public final Property<Float> brightness = new Property<Float>("IImageSettingsController.Brightness", 3, this.propertyOwnerKey, 0F);
	
	/**
	 * The contrast of the image, 0 means normal.
	 */
	public final Property<Float> contrast = new Property<Float>("IImageSettingsController.Contrast", 3, this.propertyOwnerKey, 0F);
	
	/**
	 * Whether auto-exposure is locked or not.
	 */
	public final Property<Boolean> isAutoExposureLocked = new Property<Boolean>("IImageSettingsController.IsAutoExposureLocked", 3, this.propertyOwnerKey, false);
	
	/**
	 * Whether auto-whiteblance is locked or not.
	 */
	public final Property<Boolean> isAutoWhiteBalanceLocked = new Property<Boolean>("IImageSettingsController.IsAutoWhiteBalanceLocked", 3, this.propertyOwnerKey, false);
	
	/**
	 * Whether to enable saturation setting or not.
	 */
	public final Property<Boolean> isSaturationSupported = new Property<Boolean>("IImageSettingsController.IsSaturationSupported", 3, this.propertyOwnerKey, true);
	
	/**
	 * The ISO of image.
	 */
	public final Property<String> iso = new Property<String>("IImageSettingsController.ISO", 3, this.propertyOwnerKey, "auto");
	
	/**
	 * The saturation of the image, 0 means normal.
	 */
	public final Property<Float> saturation = new Property<Float>("IImageSettingsController.Saturation", 3, this.propertyOwnerKey, 0F);
	
	/**
	 * The sharpness of the image.
	 */
	public final Property<Float> sharpness = new Property<Float>("IImageSettingsController.Sharpness", 3, this.propertyOwnerKey, 0F);
	
	/**
	 * The white-balance setting of the image.
	 */
	public final Property<String> whiteBalance = new Property<String>("IImageSettingsController.WhiteBalance", 3, this.propertyOwnerKey, "auto");
	
	// PUBLIC ABSTRACT METHODS

	/**
	 * Apply image settings.
	 * @param setting The image setting to be applied.
	 * @param sync Whether to apply immediately.
	 */
	public abstract void applyImageSettings(final ImageSettings setting, final boolean sync);
	
	/**
	 * Locks auto-exposure provided by camera driver
	 * @param productName The name of the lock requester.
	 * @return Auto-exposure lock handle
	 */
	public abstract Handle lockAutoExposure(final String productName);
	
	/**
	 * Locks auto-whitebalance provided by camera driver
	 * @param productName The name of the lock requester.
	 * @return Auto-whitebalance lock handle
	 */
	public abstract Handle lockAutoWhiteBalance(final String productName);
	
	/**
	 * Unlocks auto-exposure provided by camera driver
	 * @param handle - auto-exposure lock handle
	 */
	public abstract void unlockAutoExposure(Handle handle);
	
	/**
	 * Unlocks auto-whitebalance provided by camera driver
	 * @param handle - auto-whitebalance lock handle
	 */
	public abstract void unlockAutoWhiteBalance(Handle handle);
	
	// PROTECTED METHODS
	
	@Override
	protected void deinitializeOverride()
	{
		// destroy properties
		Property.destroyAllProperties(this.propertyOwnerKey);
		
		// call super
		super.deinitializeOverride();
	}
}
