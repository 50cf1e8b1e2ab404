/*
 * Gives each auto-burst state the string that setAutoBurstState writes into the "contiburst-state"
 * camera parameter.
 */
package com.htc.camera.burst;

/**
 * State for HTC customized auto-burst shooting
 */
public enum AutoBurstState
{
	/**
	 * Set by startBurstShots only when the burst camera is Ready, before the first takePicture
	 * call.
	 */
	Capturing("contiburst-capturing"),

	/**
	 * Set when burst shots are being stopped; a timeout then waits for the burst-done call-back.
	 */
	Done("contiburst-done");


	//############################################################################################################
	// [Variables]
	//############################################################################################################

	/**
	 * Parameter value
	 */
	public String parameterValue;


	//############################################################################################################
	// [Constructor]
	//############################################################################################################

	AutoBurstState(String parameterValue)
	{
		this.parameterValue = parameterValue;
	}
}
