/*
 * Component builder that chooses which manual-mode interface a camera thread gets: the MTK variant
 * on MTK platforms, otherwise the HTC base interface, each under its own display name.
 */
package com.htc.camera.manualcapture;

import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.component.Component;
import com.htc.camera.component.CameraThreadComponentBuilder;

public class ManualModeInterfaceComponent extends CameraThreadComponentBuilder	{

	public ManualModeInterfaceComponent(){
		super("Manual Mode Interface");
	}

	@Override
	public Component createComponent(CameraThread context) {
		// The platform is checked each time a component is created, not once per builder.
		if (DisplayDevice.isMTKPlatform()) {
			return new MTKManualModeInterface("MTK Manual Mode Interface", context);
		}else {
			return new HTCManualModeInterface("HTC Manual Mode Interface", context);
		}
	}
}
