package com.htc.camera;

import android.graphics.RectF;

/** Defines object tracking information. */
public final class ObjectTrackingInfo implements CloneableObject, Cloneable
{
	/** The bound of the tracked object. */
	public RectF bounds = new RectF();
	/** The face ID. */
	public int faceID;
	/** The type of the object tracking info. */
	public ObjectTrackingInfoType type;
	/** Weight value. */
	public int weight;
	/** Smile degree value. */
	public int smileDegree;
	/** Smile score value. */
	public int smileScore;

	/**
	 * Bounds are copied into a new RectF instead of being shared, so later changes to the clone's
	 * rectangle do not affect this object.
	 */
	@Override
    public Object clone()
	{
		ObjectTrackingInfo info = new ObjectTrackingInfo();
		info.bounds.set(this.bounds);
		info.type = this.type;
		info.faceID = this.faceID;
		info.weight = this.weight;
		info.smileDegree = this.smileDegree;
		info.smileScore = this.smileScore;
		return info;
	}
}
