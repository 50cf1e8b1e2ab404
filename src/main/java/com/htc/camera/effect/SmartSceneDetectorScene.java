/*
 * Smart scene detection mode. Its capability comes from asking the camera controller on each call,
 * and applying or cancelling turns the AutoSceneUI component's detection mode on or off. It
 * replaces the SceneEffectBase apply step, so no scene name is sent to the scene controller, and
 * it disables no image settings.
 */
package com.htc.camera.effect;

import com.htc.camera.CameraController;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.component.AutoSceneUI;

public final class SmartSceneDetectorScene extends SceneEffectBase implements SceneMarker
{
	//============================================================================================================================
	// Construction - SmartSceneDetectorScene
	//============================================================================================================================
	
	public SmartSceneDetectorScene(HTCCamera camera)
	{
		super("Smart Scene", camera);
	}
	
	//============================================================================================================================
	// Data - Private - SmartSceneDetectorScene
	//============================================================================================================================
	
	private AutoSceneUI m_AutoSceneUI;

	//============================================================================================================================
	// Capabilities - SmartSceneDetectorScene
	//============================================================================================================================

	@Override
	public int getCapabilities()
	{
		// Not cached, unlike the scene lists in SceneEffectBase. A missing controller or
		// unsupported detection gives 0; otherwise the result is 81.
		CameraController controller = this.getCameraActivity().getCameraThread().getCameraController();
		if (controller != null && controller.isSmartSceneDetectSupported())
		{
			return 81;
		}
		else
		{
			LOG.W(TAG, "Smart scene detection is not supported.");
			return 0;
		}
	}
	
	//============================================================================================================================
	// Apply/Cancel Effect - SmartSceneDetectorScene
	//============================================================================================================================
	
	@Override
	protected void applyEffect(EffectBase prevEffect)
	{
		// If AutoSceneUI cannot be found, only an error is logged and the mode is not entered.
		if (this.linkToComponents())
		{
			m_AutoSceneUI.enterSmartSceneDetectMode();
		}else
		{
			LOG.E(TAG, "Cannot link to SmartSceneDetector UI");
		}
	}
	
	@Override
	protected void cancelEffect(EffectBase nextEffect)
	{
		if (this.linkToComponents())
		{
			// Exit mirrors apply; with no component found it only logs.
			m_AutoSceneUI.exitSmartSceneDetectMode();
		}else{
			LOG.E(TAG, "Cannot link to SmartSceneDetector UI");
		}
	}
	
	//============================================================================================================================
	// Helper Methods - SmartSceneDetectorScene
	//============================================================================================================================
	
	private boolean linkToComponents()
	{
		if (m_AutoSceneUI == null)
		{
			// A successful lookup is cached; a failed one leaves the field null and is retried on
			// the next apply or cancel. releaseCachedResources is not overridden here, so this
			// cached UI outlives the base class's cleared scene controller.
			m_AutoSceneUI = this.getCameraActivity().getComponentManager().getComponent(AutoSceneUI.class);
			if (m_AutoSceneUI == null)
				return false;
		}
		return true;
	}
	
	//============================================================================================================================
	// Capabilities - SmartSceneDetectorScene
	//============================================================================================================================

	public int getDisabledImageSettings()
    {
        // Replaces the SceneEffectBase mask so that no image settings are disabled in this mode.
        return 0;
    }
}
