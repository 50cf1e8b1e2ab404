/*
 * Describes the panorama capture mode as a scene effect whose switching is done by a panorama UI
 * component, not by the scene controller. prepareApplyEffect and prepareCancelEffect first resolve
 * that component by its registered name. They then call enterPanoramaMode or exitPanoramaMode with
 * 1 or 0, depending on whether the switch uses a temporary camera mode. The later applyEffect and
 * cancelEffect steps are empty. The remaining members report a fixed capability value, the
 * disabled image settings, unsupported features and the menu title and icon.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.component.PanoramaUI2;
import com.htc.camera.imaging.ImageUtility;

public final class PanoramaScene extends SceneEffectBase implements SceneMarker
{
	//============================================================================================================================
	// Construction - PanoramaScene
	//============================================================================================================================
	
	protected PanoramaScene(HTCCamera cameraActivity)
	{
		super("panorama", cameraActivity);
	}
	
	//============================================================================================================================
	// Data - Private - PanoramaScene
	//============================================================================================================================
	
	private PanoramaUI2 m_PanoramaUI;

    /**
     * Effects being left read this from the effect that follows them, as this class's
     * prepareCancelEffect does, and treat a true answer as a preview restart. The answer here is
     * the FeatureConfig special-resolution switch.
     */
    @Override
    public boolean willRestartPreviewAfterApplying(){
        return FeatureConfig.useSpecialPanoramaResolutions();
    }

	//============================================================================================================================
	// Capabilities - PanoramaScene
	//============================================================================================================================

	@Override
	public int getCapabilities()
	{	
		// Fixed value whatever the camera type, unlike SceneEffectBase.getCapabilities, which
		// checks the name against the supported scene list.
		return 17;
	}
	
	//============================================================================================================================
	// Apply/Cancel Effect - PanoramaScene
	//============================================================================================================================
	
	@Override
	protected void prepareApplyEffect(EffectBase prevEffect, int flags)
	{
		// Lazy lookup. If the panorama UI component is not registered, the mode switch is skipped
		// and only an error is logged.
		if (this.linkToComponents() == false)
		{
			LOG.E(TAG, "Cannot link to panorama UI");
			return;
		}
		
		// A transition from panorama to itself would enter panorama mode a second time, so it is
		// treated as a no-op.
		if (prevEffect == this)
		{
			LOG.V(TAG, "applyEffect() - prevEffect is the same. Return");
			return;
		}
		
		// Only the lowest bit of flags is read. For example, flags 3 gives enterPanoramaMode(1)
		// and flags 2 gives enterPanoramaMode(0).
		boolean useTempCameraMode = (flags & 1) != 0;
		if (m_PanoramaUI != null)
			m_PanoramaUI.enterPanoramaMode(useTempCameraMode ? 1 : 0);
		else
			LOG.E(TAG, "m_PanoramaUI null,enterPanoramaMode ");
	}
	
	/**
	 * Left empty so the SceneEffectBase version, which sends the effect name to the scene
	 * controller, does not run for panorama. All the work happens in prepareApplyEffect.
	 */
	@Override
	protected void applyEffect(EffectBase prevEffect)
	{
	}
	
	@Override
	protected void prepareCancelEffect(EffectBase nextEffect, int flags)
	{
		if (this.linkToComponents() == false)
		{
			LOG.E(TAG, "Cannot link to panorama UI");
			return;
		}
		
		if (nextEffect == this)
		{
			LOG.V(TAG, "cancelEffect() - nextEffect is the same. Return");
			return;
		}
		
		// A temporary camera mode is used when the lowest flag bit asks for it or when the next
		// effect reports it will restart the preview. For example, flags 0 with such a next effect
		// still calls exitPanoramaMode(1). With a null nextEffect only the flag counts.
		boolean useTempCameraMode = (flags & 1) != 0 || (nextEffect != null && nextEffect.willRestartPreviewAfterApplying());
		if (m_PanoramaUI != null)
			m_PanoramaUI.exitPanoramaMode(useTempCameraMode ? 1 : 0);
		else
			LOG.E(TAG, "m_PanoramaUI null, exitPanoramaMode");
	}
	
	/**
	 * Empty for the same reason as applyEffect.
	 */
	@Override
	protected void cancelEffect(EffectBase nextEffect)
	{
	}
	
	//============================================================================================================================
	// Helper Methods - PanoramaScene
	//============================================================================================================================
	
	private boolean linkToComponents()
	{
		if (m_PanoramaUI == null)
		{
			// Looks the component up by its registered string name and casts it. A found component
			// is cached for later calls; a failed lookup leaves the field null, so the next call
			// tries again.
			m_PanoramaUI = (PanoramaUI2) getCameraActivity().getComponentManager().getComponent("Panorama UI2");
			if (m_PanoramaUI == null)
				return false;
		}
		return true;
	}

	//============================================================================================================================
	// Properties - PanoramaScene
	//============================================================================================================================

	public int getDisabledImageSettings()
	{
		// Replaces the SceneEffectBase mask, which also ORs in the image-properties setting and
		// 0x20, with just 4.
		return 4;
	}
	
	public boolean isFixedResolution()
	{
		return true;
	}

	/**
	 * Panorama reports no support for self timer, fast shot-to-shot mode or flash.
	 */
	@Override
	public boolean isSelfTimerSupported()
	{
		return false;
	}
	
	@Override
	public boolean isFastShotToShotMode()
	{
		return false;
	}

	@Override
	public boolean isFlashSupported()
	{
		return false;
	}

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
    {
    	return this.getCameraActivity().getResources().getDrawable(R.drawable.camera_option_sub_ic_panorama);
    }
	
	@Override
	public int getTitleRes()
	{
		return R.string.settings_capture_mode_panorama;
	}
}
