/*
 * Contract for picking a resolution from the supported candidates and a default, listing
 * resolutions, and deriving a preview Size and a settings key, each per camera type.
 */
package com.htc.camera;

import com.htc.camera.imaging.Size;

import java.util.List;

public interface ResolutionProvider {

		Resolution getResolution(CameraType captureMode, List<Resolution> supportedResolutions, Resolution defaultResolution, ResolutionOptions options);
		
		Size getPreviewSize(CameraType cameraParams, Resolution resolution);
		
		List<Resolution> getResolutionList(CameraType type, ResolutionOptions options);

		String getResolutionSettingsKey(CameraType type);
}
