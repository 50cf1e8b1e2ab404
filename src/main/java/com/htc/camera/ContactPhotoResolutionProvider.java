/*
 * Extends ResolutionProvider with lookups of a contact photo resolution and the supported photo
 * size modes, both per camera type and options.
 */
package com.htc.camera;

import java.util.List;

public interface ContactPhotoResolutionProvider extends ResolutionProvider {

	Resolution getContactPhotoResolution(CameraType cameraType, ResolutionOptions options);
	List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType cameraType, ResolutionOptions options);
}
