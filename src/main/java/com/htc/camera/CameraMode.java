/*
 * The two capture modes, photo and video.
 */
package com.htc.camera;

public enum CameraMode {
	Photo,
	Video,
}
