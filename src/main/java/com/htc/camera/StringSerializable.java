package com.htc.camera;

/**
 * StringSerializable
 */
public interface StringSerializable
{
	// =========================================================================
	// Methods
	// =========================================================================

	/**
	 * Serialize current object to String.
	 * @return Serialized string of current object.
	 */
	public String serializeToString();
}
