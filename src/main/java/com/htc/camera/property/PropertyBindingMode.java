package com.htc.camera.property;

/**
 * Mode of property binding.
 */
public enum PropertyBindingMode
 {
	/**
	 * Update value from source to target.
	 */
	OneWay,
	
	/**
	 * Update value from target to source.
	 */
	OneWayToSource,
	
	/**
	 * Update value both way.
	 */
	TwoWay,
	
	 /**
	  * Order is not used; bindInternal switches by name.
	  */
	 ;
}
