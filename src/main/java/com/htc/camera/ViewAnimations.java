/*
 * Helpers that start alpha animations on a view after clearing any animation already running. One
 * is a general fade with a start offset and duration that returns the animation. The other is a
 * full fade-out that passes the view, target orientation and listener to an
 * OrientationAnimationEndListener.
 */
package com.htc.camera;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class ViewAnimations {
	public static AlphaAnimation startAlphaAnimation(View v, float fromAlpha, float toAlpha, int startOffset, int duration){
		// Clearing first makes the new animation replace a running one rather than overlap it.
		v.clearAnimation();
		final AlphaAnimation am = new AlphaAnimation(fromAlpha, toAlpha);
		am.setStartOffset(startOffset);
		am.setDuration(duration);
		v.startAnimation(am);
		return am;
	}
	
	public interface OrientationUpdateListener {
		public void updateOrientation(View view, int orientation);
	}
	public static void startFadeOutAnimation(final View v, final int dstOrientatio ,int duration,final OrientationUpdateListener listener){
		v.clearAnimation();
		final AlphaAnimation am = new AlphaAnimation(1.0F,0.0F);
		am.setDuration(duration);
		// With fillAfter false, the faded alpha is not kept on the view once the animation ends.
		am.setFillAfter(false);
		am.setAnimationListener(new OrientationAnimationEndListener(listener, v, dstOrientatio));
		v.startAnimation(am);
	}
}
