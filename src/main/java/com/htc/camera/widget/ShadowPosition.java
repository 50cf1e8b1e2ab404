package com.htc.camera.widget;

/**
 * Six shadow placements: none, centered, or one of four sides.
 */
public enum ShadowPosition {
	None,
	Center,
	Left,
	Top,
	Right,
	Bottom
}
