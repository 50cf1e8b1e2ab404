package com.htc.camera;

import com.htc.camera.base.BaseObject;
import com.htc.camera.base.PropertyKey;

/**
 * Provide basic implementation for flash management in camera module.
 */
public abstract class FlashProvider extends BaseObject {
    
    /**
     * Represents the key of read-only property 'FlashMode'.
     */
    public static final PropertyKey<FlashMode> PROPERTY_FLASH_MODE = new PropertyKey<>("FlashMode", FlashMode.class, FlashProvider.class, FlashMode.Off);
    
    /**
     * Changed only through activate() and deactivate(), both of which check the calling thread.
     */
    private boolean m_IsActive;
    private final HTCCamera m_CameraActivity;
    
    /**
     * Initialize a new flash provider. 
     * @param cameraActivity The camera activity.
     */
    public FlashProvider(HTCCamera cameraActivity) {
        if (cameraActivity == null) {
            throw new IllegalArgumentException();
        }
        m_CameraActivity = cameraActivity;
    }
    
    /**
     * Check whether provider is activated or not.
     * @return True if this provider is activated.
     */
    public final boolean isActive() {
        return m_IsActive;
    }
    
    /**
     * Gets the camera activity object associated with this provider.
     * @return The camera activity object associated with this provider.
     */
    public final HTCCamera getCameraActivity() {
        return m_CameraActivity;
    }
    
    @Override
    public final void release() {
        this.threadAccessCheck();
        // Subclass cleanup runs before the base release.
        this.onRelease();
        super.release();
    }
    
    /**
     * Called when releasing.
     */
    protected void onRelease() {}
    
    /**
     * Get the next flash mode, which is a valid flash mode.
     * @return The next flash mode.
     */
    public abstract FlashMode getNextFlashMode();
    
    /**
     * Activate this provider.
     * @param prevProvider The previous provider.
     * @return True if successfully activated.
     */
    public final boolean activate(FlashProvider prevProvider) {
        this.threadAccessCheck();
        // Activating twice succeeds without calling onActivated() again.
        if (m_IsActive) {
            LOG.W(TAG, "activate() - Already activate");
            return true;
        }
        // Set before onActivated(), so the provider stays active even when onActivated() returns
        // false.
        m_IsActive = true;
        return this.onActivated(prevProvider);
    }
    
    /**
     * Called when this provider has been activated.
     * @param prevProvider The previous provider.
     * @return True if successfully activated.
     */
    protected boolean onActivated(FlashProvider prevProvider) {
        // Assumes the settings property is present here, although onSetFlashMode() allows it to be
        // null.
        FlashMode settingsFlashMode = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).flashMode.getValue();
        // The value from settings is filtered through toValidFlashMode() before it is exposed.
        final FlashMode flashMode = this.convertFromSettingsFlashMode(settingsFlashMode);
        this.setReadOnlyProperty(PROPERTY_FLASH_MODE, flashMode);
        LOG.V(TAG, "onActivated() - Flash mode from settings: ", flashMode);
        return true;
    }
    
    /**
     * Deactivate this provider.
     */
    public final void deactivate() {
        this.threadAccessCheck();
        // Deactivating an inactive provider only logs a warning; onDeactivated() is not called.
        if (!m_IsActive) {
            LOG.W(TAG, "deactivate() - Already deactivate");
        }
        else {
            m_IsActive = false;
            this.onDeactivated();
        }
    }
    
    /**
     * Called when this provider has been deactivated.
     */
    protected void onDeactivated() {
        LOG.V(TAG, "onDeactivated()");
    }
    
    /**
     * Set flash mode.
     * @param mode The flash mode to set.
     * @return True if flash mode is handled by this provider.
     */
    public final boolean setFlashMode(FlashMode mode) {
        this.threadAccessCheck();
        // Calls made while inactive are refused, and neither the property nor the settings change.
        if (!m_IsActive) {
            LOG.W(TAG, "setFlashMode() - Not activate");
            return false;
        }
        return this.onSetFlashMode(mode);
    }
    
    /**
     * Called when setting flash mode.
     * @param mode The flash mode to set.
     * @return True to allow flash mode to set to settings.
     */
    protected boolean onSetFlashMode(FlashMode mode) {
        // The mode is first reduced to a supported one, so the property and the settings both hold
        // the filtered mode.
        mode = this.toValidFlashMode(mode);
        LOG.V(TAG, "onSetFlashMode() - Set flash mode: ", mode);
        this.setReadOnlyProperty(PROPERTY_FLASH_MODE, mode);
        final CameraSettings settings = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
        if (settings != null) {
            // The stored value can differ from the property if a subclass overrides
            // convertToSettingsFlashMode().
            settings.flashMode.setValue(this.convertToSettingsFlashMode(mode));
        }
        else {
            LOG.W(TAG, "onSetFlashMode() - No camera settings");
        }
        // Returns true even when there are no settings to save to.
        return true;
    }
    
    /**
     * Called before setting flash mode read from camera settings to read-only flash mode property.
     * @param mode The flash mode from camera settings.
     * @return The flash mode to set to read-only flash mode property.
     */
    protected FlashMode convertFromSettingsFlashMode(FlashMode mode) {
        return this.toValidFlashMode(mode);
    }
    
    /**
     * Called before setting read-only flash mode to camera settings.
     * @param mode The read-only flash mode.
     * @return The flash mode to set to camera settings.
     */
    protected FlashMode convertToSettingsFlashMode(FlashMode mode) {
        // Identity by default; subclasses override it to store a different mode than the one
        // exposed.
        return mode;
    }
    
    /**
     * Get the valid flash mode currently supported.
     * @param mode The flash mode to be filtered.
     * @return The original flash mode if supported. Otherwise, a valid flash mode.
     */
    protected FlashMode toValidFlashMode(FlashMode mode) {
        // Accepts every mode by default; subclasses narrow it to what the hardware supports.
        return mode;
    }
}
