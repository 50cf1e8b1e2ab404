/*
 * Narrows the photo provider to wide photos. It removes every size mode except Wide from the list
 * the base provider returns, and passes a null list through unchanged.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.ResolutionOptions;

import java.util.List;

final class WidePhotoResolutionProvider extends PhotoResolutionProvider {

    public WidePhotoResolutionProvider(HTCCamera cameraActivity) {
        super(cameraActivity);
    }
    @Override
    public List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType cameraType, ResolutionOptions options) {
        List<PhotoSizeMode> photoSizeModes = super.getSupportedPhotoSizeModes(cameraType, options);
        if (photoSizeModes != null) {
            // Walking backwards keeps indices not yet visited valid as entries are removed. The
            // list from the base provider is edited in place, so that list object itself is
            // changed.
            for (int i = photoSizeModes.size() - 1; i >= 0; i--) {
                if (photoSizeModes.get(i) != PhotoSizeMode.Wide) {
                    photoSizeModes.remove(i);
                }
            }
        }
        return photoSizeModes;
    }
}
