/*
 * Restricts the photo resolutions to the camera type's wide aspect ratio and offers only the Wide
 * photo size mode. No settings key is returned for any camera type.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CameraType;
import com.htc.camera.DefaultPhotoResolutionProvider;
import com.htc.camera.HTCCamera;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;

import java.util.ArrayList;
import java.util.List;

public class WidePhotoResolutionProvider extends DefaultPhotoResolutionProvider
{
    public WidePhotoResolutionProvider(HTCCamera camera) {
        super(camera);
    }

    @Override
    public String getResolutionSettingsKey(CameraType cameraType)
    {
        return null;
    }

    @Override
    public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions flags)
    {
        // Delegates to the base overload, passing the camera type's wide aspect ratio and the
        // fixed argument 1 instead of the plain two-argument lookup.
        return super.getResolutionList(cameraType, cameraType.getWideAspectRatio(), 1, flags);
    }

    @Override
    public List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType cameraType,
            ResolutionOptions flags)
    {
        // Builds a new single-entry list on each call.
        List<PhotoSizeMode> photoSizeModeList = new ArrayList<PhotoSizeMode>();
        photoSizeModeList.add(PhotoSizeMode.Wide);

        return photoSizeModeList;
    }
}
