/*
 * Supplies a single fixed video resolution for split capture, set through setVideoResolution and
 * reused for the resolution list and the preview size. The camera type, options and current
 * resolution passed in are ignored, and no settings key or duration limit is given.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CameraType;
import com.htc.camera.Duration;
import com.htc.camera.LimitedDurationProvider;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;
import com.htc.camera.imaging.Size;

import java.util.ArrayList;
import java.util.List;

public class SplitCaptureFrontVideoResolutionProvider implements LimitedDurationProvider {
    private Resolution m_CurrentResolution;

    public SplitCaptureFrontVideoResolutionProvider() {

    }

    @Override
    public Resolution getResolution(CameraType cameraType,
                                    List<Resolution> supportResolutions,
                                    Resolution currentResolution, ResolutionOptions options) {

        // Picks the first supported entry, or null when the list is null or empty.
        return (supportResolutions != null && supportResolutions.size() > 0) ? supportResolutions.get(0) : null;
    }

    @Override
    public List<Resolution> getResolutionList(CameraType cameraType,
                                              ResolutionOptions options) {

        List<Resolution> providedResolution = new ArrayList<Resolution>();
        // Before any resolution is set, the list holds one null entry.
        providedResolution.add(m_CurrentResolution);

        return providedResolution;
    }

    @Override
    public String getResolutionSettingsKey(CameraType cameraType) {

        return null;
    }

    public void setVideoResolution(Resolution resolution) {

        // Null arguments are ignored, so a stored resolution can be replaced but never cleared.
        if (resolution != null) {
            m_CurrentResolution = resolution;
        }
    }

    @Override
    public Size getPreviewSize(CameraType cameraType, Resolution resolution) {

        if (m_CurrentResolution != null)
            return new Size(m_CurrentResolution.getWidth(), m_CurrentResolution.getHeight());
        return null;
    }

    @Override
    public Duration getLimitedDuration() {
        return null;
    }
}
