/*
 * Enumerates the stages of taking a picture, from preparing to reviewing.
 */
package com.htc.camera;

public enum TakingPictureState
{
	Preparing,
	Ready,
	Starting,
	TakingPicture,
	Processing,
	Reviewing,
}
