package com.htc.camera.gl;

/**
 * A point in model space, used for the vertices of a {@link Model}.
 */
public class Point3D {
	
	
	// Public fields.
	public float x;
	public float y;
	public float z;
	
	
	
	/**
	 * Set all coordinates.
	 * @return This point.
	 */
	public Point3D set(float x, float y, float z) {
		// Returns this so a point can be created and set in one expression.
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}
	
	
	
	// Shown in the vertex logs of the split capture UI.
	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
	
	
}
