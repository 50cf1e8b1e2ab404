/*
 * Declares a component contract that exposes the phone call state as a shared property key,
 * defaulting to the platform's idle call state.
 */
package com.htc.camera;

import android.telephony.TelephonyManager;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

public interface ICameraTelephonyManager extends IComponent
{
	// PROPERTY
	
	/**
	 * The property to get phone state
	 */
	public static final PropertyKey<Integer> PhoneState = new PropertyKey<Integer>("PhoneState",
	        Integer.class, ICameraTelephonyManager.class,
	        TelephonyManager.CALL_STATE_IDLE);
}
