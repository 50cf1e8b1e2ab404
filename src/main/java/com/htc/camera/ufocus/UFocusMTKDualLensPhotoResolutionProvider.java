/*
 * Fixes the dual-lens uFocus photo setup to a single 16:9 resolution, 3072x1728, and the Wide
 * photo size mode, whatever camera type or options are passed. It also returns no settings key for
 * any camera type.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.DefaultPhotoResolutionProvider;
import com.htc.camera.HTCCamera;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;

import java.util.ArrayList;
import java.util.List;

public class UFocusMTKDualLensPhotoResolutionProvider extends DefaultPhotoResolutionProvider
{
    private static Resolution PHOTO_16_9_3072_1728 = new Resolution(3072, 1728, 0, 0,
            "PHOTO_16_9_3072_1728", CameraMode.Photo, PhotoSizeMode.Wide);

    public UFocusMTKDualLensPhotoResolutionProvider(HTCCamera camera)
    {
        super(camera);

    }

    @Override
    public String getResolutionSettingsKey(CameraType cameraType)
    {
        return null;
    }

    @Override
    public List<Resolution> getResolutionList(CameraType cameraType,
            ResolutionOptions flags)
    {
        // A new list is built on each call, so changing it leaves later calls unaffected; the
        // Resolution in it is the one shared static instance.
        List<Resolution> resolutionList = new ArrayList<Resolution>();
        resolutionList.add(PHOTO_16_9_3072_1728);

        return resolutionList;
    }

    @Override
    public List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType cameraType,
            ResolutionOptions flags)
    {
        // Wide is the only mode offered, matching the 16:9 resolution returned above.
        List<PhotoSizeMode> photoSizeModeList = new ArrayList<PhotoSizeMode>();
        photoSizeModeList.add(PhotoSizeMode.Wide);

        return photoSizeModeList;
    }
}
