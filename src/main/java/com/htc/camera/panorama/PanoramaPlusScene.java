/*
 * Registers the panorama mode as a camera scene that hands its work to a PanoramaPlusUI component.
 * linkToComponent() finds the component through the activity's component manager and caches it
 * once found. Applying the scene calls enter(0) on the component, and preparing to leave calls
 * exit() with flags derived from the next effect. The remaining overrides return fixed answers,
 * among them no flash, no self-timer, fixed resolution and a restart of the preview when applied.
 */
package com.htc.camera.panorama;

import android.graphics.drawable.Drawable;

import com.htc.camera.LOG;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.SceneMarker;
import com.htc.camera.imaging.ImageUtility;

public final class PanoramaPlusScene extends EffectBase implements
		SceneMarker {
	private PanoramaPlusUI m_UI;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.htc.camera.effect.EffectBase#applyEffect(com.htc.camera.effect.EffectBase
	 * )
	 */
	@Override
	protected void applyEffect(EffectBase previousEffect) {
		// If the component cannot be found the scene logs an error and does nothing, so the
		// panorama UI is never entered.
		if (!this.linkToComponent()) {
			LOG.E(TAG, "applyEffect() - No PanoramaPlusUI component");
			return;
		} // if
		this.m_UI.enter(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.htc.camera.effect.EffectBase#cancelEffect(com.htc.camera.effect.
	 * EffectBase)
	 */
	@Override
	protected void cancelEffect(EffectBase nextEffect) {
	}

	/**
	 * Gets capabilities of this scene
	 * 
	 * @return Capabilities of this scene.
	 */
	@Override
	public int getCapabilities() {
		return 17;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.camera.effect.EffectBase#getDisabledImageSettings()
	 */
	@Override
	public int getDisabledImageSettings() {
		// Every bit except the sign bit is set.
		return 0x7fffffff;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.htc.camera.effect.EffectBase#getMenuIcon(com.htc.camera.imaging.
	 * ImageUtility.ImageUsage)
	 */
	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage usage) {
		return this.getCameraActivity().getResources()
				.getDrawable(2130837628);
	}

	/**
	 * Gets resource id of title
	 * 
	 * @return Resource id of title
	 */
	@Override
	public int getTitleRes() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.camera.effect.EffectBase#isFastShotToShotMode()
	 */
	@Override
	public boolean isFastShotToShotMode() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.camera.effect.EffectBase#isFixedResolution()
	 */
	@Override
	public boolean isFixedResolution() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.camera.effect.EffectBase#isFlashSupported()
	 */
	@Override
	public boolean isFlashSupported() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.camera.effect.EffectBase#isSelfTimerSupported()
	 */
	@Override
	public boolean isSelfTimerSupported() {
		return false;
	}

	/**
	 * Looks the component up again on every call until one is found, then reuses the cached
	 * reference.
	 */
	private boolean linkToComponent() {
		if (this.m_UI == null)
			this.m_UI = this.getCameraActivity().getComponentManager()
					.getComponent(PanoramaPlusUI.class);
		return this.m_UI != null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.camera.effect.EffectBase#prepareCancelEffect(com.htc.camera.
	 * effect.EffectBase, int)
	 */
	@Override
	protected void prepareCancelEffect(EffectBase nextEffect, int flags) {
		if (!this.linkToComponent()) {
			LOG.E(TAG, "Cannot link to panorama UI");
			return;
		} // if
		// Re-applying this same scene leaves the panorama UI running.
		if (nextEffect == this) {
			LOG.V(TAG, "prepareCancelEffect() - nextEffect is the same. Return");
			return;
		} // if
		// The last frame is rendered if bit 1 of the flags is set or if the next effect restarts
		// preview. For example, flags 0 with a next effect that restarts preview and uses 3D
		// rendering gives exitFlags 1 | 0x10000 = 0x10001. flags 0 with a null next effect gives
		// 0.
		boolean renderLastFrame = ((flags & 1) != 0 || (nextEffect != null && nextEffect
				.willRestartPreviewAfterApplying()));
		int exitFlags = (renderLastFrame ? 1 : 0);
		if (nextEffect != null && nextEffect.use3DPreviewRendering())
			exitFlags |= 0x10000;
		this.m_UI.exit(exitFlags);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.camera.effect.EffectBase#use3DPreviewRendering()
	 */
	@Override
	public boolean use3DPreviewRendering() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.htc.camera.effect.EffectBase#willRestartPreviewAfterApplying()
	 */
	@Override
	public boolean willRestartPreviewAfterApplying() {
		return true;
	}

	// construct
	protected PanoramaPlusScene() {
		// Passes null for both base constructor arguments.
		super(null, null);
	} // PanoramaPlusScene

} // class PanoramaPlusScene
