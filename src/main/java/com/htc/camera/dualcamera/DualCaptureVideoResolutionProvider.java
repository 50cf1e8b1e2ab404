/*
 * Video resolution provider for dual capture. It limits the base provider's list to non-MMS sizes
 * at most 1920 wide, caches that list per camera type, and can default to a 720-line resolution
 * when nothing is preferred or saved. The recording length limit comes from the feature table's
 * split-capture entry.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraType;
import com.htc.camera.DefaultVideoResolutionProvider;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;
import com.htc.camera.config.FeatureTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class DualCaptureVideoResolutionProvider extends DefaultVideoResolutionProvider {

    /**
     * Read once when the class loads; later feature table changes do not affect it.
     */
    private static final boolean DEFAULT_720P = FeatureTable.current().getBoolean(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, false);

    private final Hashtable<CameraType, List<Resolution>> mDualCaptureResolutions = new Hashtable<CameraType, List<Resolution>>();

    public DualCaptureVideoResolutionProvider(HTCCamera cameraActivity) {
        super(cameraActivity);

    }

    @Override
    public Resolution getResolution(CameraType cameraType, List<Resolution> resolutionList, Resolution preferred, ResolutionOptions options) {
        if (preferred == null) {
            preferred = super.getResolutionFromSettings(this.getResolutionSettingsKey(cameraType));
            // The 720p shortcut applies only when the caller gave no preference and the settings
            // hold none for this camera type.
            if (preferred == null && DEFAULT_720P) {
                if (resolutionList != null) {
                    for (Resolution resolution : resolutionList) {
                        if (resolution.getHeight() == 720) {
                            // The first entry with height 720 is returned directly, skipping the
                            // base provider's selection and options. If none matches, the base
                            // provider chooses with a null preference.
                            return resolution;
                        }
                    }
                }
            }
        }
        return super.getResolution(cameraType, resolutionList, preferred, options);
    }

    @Override
    public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions options) {
        // Only non-empty results are cached. When filtering leaves nothing, the work is repeated
        // on each call and get returns null.
        if (!mDualCaptureResolutions.containsKey(cameraType)) {
            List<Resolution> dualCaptureResolutions = new ArrayList<Resolution>();
            List<Resolution> resolutionList = super.getResolutionList(cameraType, options);
            for (Resolution resolution : resolutionList) {
                // Max width is 1920
                if (!resolution.isMmsVideo() && resolution.getWidth() <= 1920) {
                    dualCaptureResolutions.add(resolution);
                }
            }
            if (!dualCaptureResolutions.isEmpty()) {
                mDualCaptureResolutions.put(cameraType, dualCaptureResolutions);
            }
        }

        return mDualCaptureResolutions.get(cameraType);
    }

    @Override
    public Duration getLimitedDuration() {
        // Falls back to the feature table's default value when no split-capture duration is
        // configured.
        return FeatureTable.current().getObj(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.class, FeatureTable.DefaultValues.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE);
    }
}
