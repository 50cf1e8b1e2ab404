package com.htc.camera.mainbar;

import com.htc.camera.R;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.manualcapture.IManualCaptureController;
import com.htc.camera.manualcapture.ManualCaptureScene;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * Main bar slot of the manual capture mode: it takes its place in the bar with the scene's icon
 * while the manual capture scene is the current scene. It is highlighted while exposure or focus
 * is manual, and a tap closes the menu, which brings the manual controls back.
 */
class ManualModeMainBarItem extends MainBarItem
{
	ManualModeMainBarItem(ExpandableMenuUI expandableMenuUI)
	{
		super(expandableMenuUI, 9);
		setTitle(R.string.settings_capture_mode_manual_capture);
		// Scene changes re-run updateItem, so the item appears when the manual capture scene
		// becomes current and hides when it stops being current.
		this.cameraActivity.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>()
		{
			@Override
			public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> e)
			{
				updateItem();
			}
		});
		// This runs once now so the item matches the scene that is already current at
		// construction.
		updateItem();
	}

	@Override
	protected boolean isDefaultValue()
	{
		IManualCaptureController controller = this.cameraActivity.getComponentManager().getComponent(IManualCaptureController.class);
		// With no manual capture controller the item counts as default. Otherwise it is default
		// only when neither exposure nor focus is manual.
		return (controller == null || (!controller.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_EXPOSURE)
				&& !controller.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_FOCUS)));
	}

	@Override
	protected void onItemClicked()
	{
		this.expandableMenuUI.closeExpandableMenu();
	}

	private void updateItem()
	{
		EffectBase scene = this.cameraActivity.currentScene.getValue();
		// The icon is only replaced for the manual scene. A hidden item keeps its last icon.
		if (scene instanceof ManualCaptureScene)
			this.setIcon(scene.getMenuIcon(ImageUtility.ImageUsage.EXPANDABLE_MENU));
		this.setVisibility(scene instanceof ManualCaptureScene);
	}
}
