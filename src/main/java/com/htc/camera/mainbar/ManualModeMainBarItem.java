package com.htc.camera.mainbar;

import com.htc.camera.effect.EffectBase;
import com.htc.camera.manualcapture.ManualCaptureScene;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * Main bar slot of the manual capture mode: it takes its place in the bar while the manual capture
 * scene is the current scene and has no value of its own to highlight.
 */
class ManualModeMainBarItem extends MainBarItem
{
	ManualModeMainBarItem(ExpandableMenuUI expandableMenuUI)
	{
		super(expandableMenuUI, 9);
		this.cameraActivity.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>()
		{
			@Override
			public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> e)
			{
				updateItem();
			}
		});
		updateItem();
	}

	@Override
	protected boolean isDefaultValue()
	{
		return true;
	}

	private void updateItem()
	{
		this.setVisibility(this.cameraActivity.currentScene.getValue() instanceof ManualCaptureScene);
	}
}
