/*
 * Posts the manager's release runnable through invokeAsync when the watched property enters the
 * given value; the manager registers it for isActivityPaused becoming true.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

//**********************************
// ReleaseBlocksTrigger
//**********************************
class ReleaseBlocksTrigger extends Trigger
{
	//********************************
	// ReleaseBlocksTrigger
	//********************************
	ReleaseBlocksTrigger(CaptureUIBlockManager manager, Property<?> property, Object value)
	{
		super(property, value, false);
		this.manager = manager;
		// Runs only after manager is assigned, because an immediate onEnter reads that field.
		checkInitialValue();
	}
	
	
	//********************************
	// onEnter
	//********************************
	@Override
	protected void onEnter()
	{
		this.manager.invokeAsync(this.manager.m_ReleaseBlocksRunnable);
	}
	
	
	// Private members
	final CaptureUIBlockManager manager;
}
