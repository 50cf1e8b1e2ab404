package com.htc.camera;

/** Defines type of the object tracking information. */
public enum ObjectTrackingInfoType
{
	/** An inside screen detected face. */
	Face,
	/** An outside screen detected face. */
	FaceOutSideScreen,
	/** An object. */
	Object;
}
