/*
 * Photo resolution provider for dual camera. It reads the photo size mode from the current
 * settings and maps it to an aspect ratio. Every request is capped at 8 megapixels before the base
 * provider lists resolutions. It returns null when settings are missing or the size mode is not
 * handled.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.AspectRatio;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.DefaultPhotoResolutionProvider;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;

import java.util.List;

class PhotoResolutionProvider extends DefaultPhotoResolutionProvider {
    /**
     * Uses the runtime class name, so subclasses log under their own tag.
     */
    protected final String TAG = this.getClass().getSimpleName();

    public PhotoResolutionProvider(HTCCamera cameraActivity) {
        super(cameraActivity);
    }
    @Override
    public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions options) {
        final CameraSettings cameraSettings = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
        if (cameraSettings == null) {
            LOG.E(TAG, "getResolutionList() - No settings");
            return null;
        }

        PhotoSizeMode sizeMode = cameraSettings.getProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE);
        if (sizeMode == null) {
            LOG.E(TAG, "getResolutionList() - No photo size mode, use Regular");
            // A missing size mode is treated as Regular instead of failing.
            sizeMode = PhotoSizeMode.Regular;
        }

        if (options == null) {
            options = new ResolutionOptions();
        }
        // A caller-supplied options object is changed in place. For example, a 12 MP limit becomes
        // 8, a 5 MP limit stays, and no limit becomes 8.
        if (!options.hasMaxMegaPixels() || options.maxMegaPixels > 8.0) {
            options.maxMegaPixels = 8.0;
        }

        switch (sizeMode) {
            case Regular: {
                // When the main and front cameras have different regular ratios, both are asked
                // for 4:3. Otherwise each uses its own regular ratio.
                if (CameraType.Main.getRegularAspectRatio() != CameraType.Front.getRegularAspectRatio()) {
                    return super.getResolutionList(cameraType, AspectRatio.Ratio_4x3, 1, options);
                } else {
                    return super.getResolutionList(cameraType, cameraType.getRegularAspectRatio(), 1, options);
                }
            }
            case Wide: {
                return super.getResolutionList(cameraType, cameraType.getWideAspectRatio(), 1, options);
            }
            case Square: {
                return super.getResolutionList(cameraType, AspectRatio.Ratio_1x1, 1, options);
            }
            default: {
                LOG.E(TAG, "getResolutionList() - Unknown size mode : " + sizeMode);
                return null;
            }
        }
    }
}
