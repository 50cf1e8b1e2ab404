package com.htc.camera;

/**
 * Specifies supported flash modes.
 */
public enum FlashMode {
	
	/**
	 * Off for not firing flash.
	 */
	Off("off"), 
	
	/**
	 * Auto for firing flash automatically according to lighting.
	 */
	Auto("auto"), 
	
	/**
	 * On for always firing flash.
	 */
	On("on"), 
	
	/**
	 * Torch for turning light on.
	 */
	Torch("torch");
	
	/**
	 * The value to store as settings.
	 */
	public final String value;
	
	FlashMode(String value) {
		this.value = value;
	}
	
	/**
	 * Gets flash mode from the specified value.
	 * @param mode Text value of a FlashMode.
	 * @return FlashMode. {@link FlashMode#Auto} if not found.
	 */
	public static FlashMode fromValue(String mode) {
		FlashMode[] values = FlashMode.values();
		// Scans from the end; values are unique, so the order does not change the result.
		for (int i = (values.length - 1) ; i >= 0 ; --i) {
			if (values[i].value.equals(mode)) {
				return values[i];
			}
		}
		// Unknown or null text falls back to Auto, not Off.
		return Auto;
	}
}
