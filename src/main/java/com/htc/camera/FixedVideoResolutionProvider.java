/*
 * Serves one fixed video resolution, set at construction, and reports an unlimited recording
 * duration. Lookups that take options return it, or a one-element list, only when
 * ResolutionOptions.match accepts it, and log an error and return null otherwise.
 */
package com.htc.camera;

import com.htc.camera.imaging.Size;

import java.util.Arrays;
import java.util.List;

public class FixedVideoResolutionProvider implements LimitedDurationProvider {

	public FixedVideoResolutionProvider(Resolution resolution) {
		if (resolution == null) {
			throw new IllegalArgumentException();
		}
		m_Resolution = resolution;
		// Arrays.asList gives a fixed-size one-element list, so the same list is returned on every
		// matching call.
		m_ResolutionList = Arrays.asList(resolution);
	}
	
	/*
	 * The fixed resolution.
	 */
	private final Resolution m_Resolution;
	
	/*
	 * Read-only resolution list.
	 */
	private final List<Resolution> m_ResolutionList;
	
	@Override
	public Size getPreviewSize(CameraType type, Resolution videoResolution) {
		// Compares by identity: only the exact Resolution instance passed to the constructor
		// yields a preview size, not an equal copy.
		return (videoResolution == m_Resolution) ? new Size(videoResolution.width, videoResolution.height) : null;
	}
	
	@Override
	public Resolution getResolution(CameraType type, List<Resolution> chosenResolutionList, Resolution requestedResolution, ResolutionOptions options) {
		if (ResolutionOptions.match(options, m_Resolution)) {
			return m_Resolution;
		}
		LOG.E("FixedVideoResolutionProvider", "getResolution() - Resolution " + m_Resolution + " does not match " + options);
		return null;
	}
	
	@Override
	public String getResolutionSettingsKey(CameraType type) {
		return null;
	}
	
	@Override
	public List<Resolution> getResolutionList(CameraType type, ResolutionOptions options) {
		if (ResolutionOptions.match(options, m_Resolution)) {
			return m_ResolutionList;
		}
		LOG.E("FixedVideoResolutionProvider", "getResolutionList() - Resolution " + m_Resolution + " does not match " + options);
		return null;
	}
	
	/*
	 * Get the limited duration.
	 */
	@Override
	public Duration getLimitedDuration() {
		return Duration.INFINITE;
	}
}
