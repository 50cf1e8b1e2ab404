package com.htc.camera;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

/**
 * Flash controller. Disabling and providers are handle-based, so every disableFlash and
 * setFlashProvider call needs a matching enableFlash or restoreFlashProvider.
 */
public interface IFlashController extends IComponent
{
	// PROPERTIES
	
	/**
	 * The property to get current flash mode. The property data type is FlashMode.
	 */
	public static final PropertyKey<FlashMode> PROPERTY_FLASH_MODE = new PropertyKey<FlashMode>("FlashMode", FlashMode.class, IFlashController.class, FlashMode.Off);
	
	/**
	 * The property to get whether flash is disabled or not. 
	 * The property data type is Boolean.
	 */
	public static final PropertyKey<Boolean> PROPERTY_IS_FLASH_DISABLED = new PropertyKey<Boolean>("IsFlashDisabled", Boolean.class, IFlashController.class, false);
	
	/**
	 * The property of flash support state.
	 */
	public static final PropertyKey<SupportState> PROPERTY_FLASH_SUPPORT_STATE = new PropertyKey<SupportState>("FlashSupportState", SupportState.class, IFlashController.class, SupportState.UNKNOWN);
	
	// METHOD
	
	/**
	 * To cycle to next flash mode.
	 * @return Current flash mode after calling this method.
	 */
	public FlashMode nextFlashMode();
	
	/**
	 * Disable flash.
	 * @return the handle to call enableFlash.
	 */
	public Handle disableFlash();
	
	/**
	 * Enable flash.
	 * @param handle - The handle returned by disableFlash.
	 */
	public void enableFlash(Handle handle);
	
	/**
	 * Restores previous flash provider.
	 * @param handle - The handle returned by setFlashProvider method.
	 * @param priority - The flash provider priority.
	 */
	public void restoreFlashProvider(Handle handle, int priority);
	
	/**
	 * Set flash mode
	 */
	public void setFlashMode(FlashMode openCloseAfew);
	
	/**
	 * Sets flash provider.
	 * @param provider The flash provider that will be set.
	 * @param priority The priority of provider.
	 * @return Handle that can be used to restore previous flash provider.
	 */
	public Handle setFlashProvider(FlashProvider provider, int priority);
}
