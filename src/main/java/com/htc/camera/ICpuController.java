package com.htc.camera;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

public interface ICpuController extends IComponent
{
	// PUBLIC ENUM
	
	/**
	 * The CPU frequency enumeration.
	 */
	public enum CpuFrequency
	{
		/**
		 * Listed from slowest to fastest. PROPERTY_MINIMUM_CPU_FREQUENCY starts at LOWEST.
		 */
		LOWEST,
		LOW,
		MEDIUM,
		HIGH,
		HIGHEST,
	}
	
	// PROPERTY
	
	/**
	 * The property that represents the minimum CPU count.
	 */
	public static final PropertyKey<Integer> PROPERTY_MINIMUM_CPU_COUNT = new PropertyKey<Integer>(
			"MinimumCpuCount",
			Integer.class,
			ICpuController.class,
			1);
	
	/**
	 * The property that represents the minimum CPU frequency.
	 */
	public static final PropertyKey<CpuFrequency> PROPERTY_MINIMUM_CPU_FREQUENCY = new PropertyKey<CpuFrequency>(
			"MinimumCpuFrequency",
			CpuFrequency.class,
			ICpuController.class,
			CpuFrequency.LOWEST);
}
