package com.htc.camera;

import android.view.OrientationEventListener;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;

/**
 * UI rotation service. deviceOrientation starts at ORIENTATION_UNKNOWN, and locks are
 * handle-based.
 */
public abstract class IUIRotationManager extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected IUIRotationManager(String componentName, boolean isRequired, HTCCamera camera, boolean isThreadContentProvider)
	{
		// The flags are forwarded unchanged.
		super(componentName, isRequired, camera, isThreadContentProvider);
	}
	
	// PUBLIC PROPERTIES
	
	/**
	 * The property to get raw device orientation
	 */
	public final Property<Integer> deviceOrientation = new Property<Integer>("IUIRotationManager.DeviceOrientation", 3, this.propertyOwnerKey, OrientationEventListener.ORIENTATION_UNKNOWN);

	/**
	 * The property to set fake rotation value.
	 */
	public final Property<UIRotation> fakeRotation = new Property<UIRotation>("IUIRotationManager.FakeRotation", 1, this.propertyOwnerKey, FeatureConfig.isInitialFakeRotationEnabled() ? UIRotation.Landscape : null);
	
	/**
	 * The property to get whether orientation listener is started.
	 */
	public final Property<Boolean> isOrientationListenerStarted = new Property<Boolean>("IUIRotationManager.IsOrientationListenerStarted", 3, this.propertyOwnerKey, false);
	
	/**
	 * The property to know rotation is locked or not.
	 */
	public final Property<Boolean> isRotationLocked = new Property<Boolean>("IUIRotationManager.IsRotationLocked", 3, this.propertyOwnerKey, false);
	
	/**
	 * The property to get current UI screen rotation
	 */
	public final Property<UIRotation> rotation = new Property<UIRotation>("IUIRotationManager.Rotation", 3, this.propertyOwnerKey, UIRotation.SCREEN_ROTATION);
	
	// PUBLIC ABSTRACT METHODS

	/**
	 * Lock UI rotation
	 * @param callingPackage - The calling package name
	 * @param presetUiRotation - The rotation to be locked.
	 * @return Handle to unlock rotation by calling function "void unlockRotation(Handle handle)"
	 */	
	public abstract Handle lockRotation(String callingPackage, UIRotation presetUiRotation);
	
	/**
	 * Unlock UI rotation
	 * @param handle - The handle returned by lockRotation method.
	 */
	public abstract void unlockRotation(Handle handle);
	
	/**
	 * Get available rotation
	 * @return Rotation angle
	 */
	public abstract int getAvailableDeviceOrientation();
	
	// PROTECTED METHODS

	@Override
	protected void deinitializeOverride()
	{
		// destroy properties
		Property.destroyAllProperties(this.propertyOwnerKey);
		
		// Properties are destroyed before the base teardown runs, so this component's properties
		// are already gone during super's deinitialization.
		super.deinitializeOverride();
	}
	

}
