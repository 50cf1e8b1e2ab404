package com.htc.camera.component;

import android.view.animation.Animation;

/**
 * Empty {@link Animation.AnimationListener}; subclasses override only the callbacks they need.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener
{
	/**
	 * All three callbacks do nothing, so any of them can be left unoverridden.
	 */
	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
