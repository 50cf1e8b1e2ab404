package com.htc.camera;

import android.app.Dialog;
import android.content.DialogInterface;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventMode;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.property.Property;

/**
 * Dialog service. It tracks hasDialog and sends dialog key events. Both key events are
 * SingleHandler.
 */
public abstract class IRotateDialogManager extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected IRotateDialogManager(String componentName, boolean isRequired, HTCCamera camera, boolean isThreadContentProvider)
	{
		// The flags are forwarded unchanged.
		super(componentName, isRequired, camera, isThreadContentProvider);
	}
	
	// PUBLIC PROPERTIES
	
	/**
	 * The property to determine if camera has dialog.
	 */
	public final Property<Boolean> hasDialog = new Property<Boolean>("IRotateDialogManager.hasDialog", 3, this.propertyOwnerKey, false);
	
	// PUBLIC EVENTS
	
	/**
	 * The event to get key down event for dialog
	 */
	public final Event<KeyEventArgs> dialogKeyDownEvent = Event.create(this, "IRotateDialogManager.DialogKeyDownEvent", EventMode.SingleHandler);
	
	/**
	 * The event to get key up event for dialog
	 */
	public final Event<KeyEventArgs> dialogKeyUpEvent = Event.create(this, "IRotateDialogManager.DialogKeyUpEvent", EventMode.SingleHandler);
	
	// PUBLIC ABSTRACT METHODS
	
	/**
	 * Hide a dialog
	 * @param handle id used for hideDialog
	 */
	public abstract void hideDialog(Handle handle);
	
	/**
	 * Show a rotate dialog with Rotation form follow the system orientation.
	 * @param dialog The dialog to rotate
	 * @param listener - The dialog listener instance
	 * @param isCancelable true if the dialog is cancelable, false otherwise
	 * @param orientationEventRate The event rate for orientation change event (@see android.hardware.SensorManager)
	 * @return The handle for dialog
	 */
	public abstract Handle showDialog(Dialog dialog, DialogInterface.OnDismissListener listener, boolean isCancelable, int orientationEventRate);
	
	// PUBLIC METHODS
	
	/**
	 * Show a rotate dialog with Rotation form follow the system orientation.
	 * @param dialog The dialog to rotate
	 * @param listener - The dialog listener instance
	 * @param isCancelable true if the dialog is cancelable, false otherwise
	 * @return The handle for dialog
	 */
	public Handle showDialog(Dialog dialog, DialogInterface.OnDismissListener listener, boolean isCancelable)
	{
		// Passes -1 as the orientation event rate when the caller does not give one. How the
		// implementation treats -1 is up to that implementation.
		return this.showDialog(dialog, listener, isCancelable, -1);
	}
	
	/**
	 * Show a rotate dialog with default parameter
	 * @param dialog The dialog to rotate
	 * @return The handle for dialog
	 */
	public final Handle showDialog(Dialog dialog)
	{
		// Shows the dialog with no dismiss listener and as cancelable.
		return this.showDialog(dialog, null, true);
	}
	
	// PROTECTED METHODS
	
	@Override
	protected void deinitializeOverride()
	{
		// destroy properties
		Property.destroyAllProperties(this.propertyOwnerKey);
		
		// destroy events
		Event.destroyAllEvents(this);
		
		// call super
		super.deinitializeOverride();
	}
}
