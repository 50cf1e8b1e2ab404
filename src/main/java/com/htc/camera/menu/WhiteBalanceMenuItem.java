/*
 * White balance list preference that hides options the camera controller does not support. When an
 * option is picked, it stores the value for the main or front camera in the image settings and
 * applies it. Choosing anything but auto while smart scene detection is active switches to the
 * auto scene and shows a toast.
 */
package com.htc.camera.menu;

import com.htc.camera.CameraController;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.ToastComponent;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.SmartSceneDetectorScene;

/**
 * White balance selection in parent menu
 */
public class WhiteBalanceMenuItem extends ListPreferenceMenuItem {
	
	protected WhiteBalanceMenuItem() {
		super(null, null, 0, 0, 0, null);
	}
	
	@Override
	protected boolean checkSubItemVisibility(MenuItem subItem, String value) {
		CameraController controller = m_CameraActivity.getCameraThread().getCameraController();
		// Without a camera controller, every option is treated as unsupported and hidden.
		if (controller == null) {
			LOG.E("WhiteBalanceMenuItem", "checkSubItemVisibility() - No camera controller");
			return false;
		}
		return controller.isWhiteBalanceSupported(value);
	}
	
	@Override
	protected void onSubItemClicked(MenuItem subItem, String value) {
		super.onSubItemClicked(subItem, value);
		// update image setting
		if (m_CameraType.isMainCamera())
			m_ImageSettings.whiteBalanceMain = value;
		else
			m_ImageSettings.whiteBalanceFront = value;
		// If this component is absent, the value is stored in the image settings but not applied.
		IImageSettingsController imageSettingsController = m_CameraActivity.getComponentManager().getComponent(IImageSettingsController.class);
		if (imageSettingsController != null)
			imageSettingsController.applyImageSettings(m_ImageSettings, true);
		// check white balance value
		if (!value.equals("auto") &&  m_EffectManager != null && m_EffectManager.currentScene.getValue() instanceof SmartSceneDetectorScene) {
			// Picking a non-auto value during smart scene detection moves the scene to auto; the
			// toast explains the change when a toast component exists.
			m_EffectManager.setCurrentScene(AutoScene.class);
			ToastComponent toast = m_CameraActivity.getComponentManager().getComponent(ToastComponent.class);
			if (toast != null)
				 toast.showToast(R.string.smart_scene_to_normal_scene);
			else LOG.W("WhiteBalanceMenuItem", "onSubItemClicked() - No IToastManager interface");
		}
	}
	
	private HTCCamera m_CameraActivity;
	private CameraType m_CameraType;
	private IEffectManager m_EffectManager;
	private ImageSettings m_ImageSettings;
}
