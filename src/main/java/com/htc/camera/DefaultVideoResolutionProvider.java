/*
 * Chooses video recording resolutions, and matching preview sizes, for each camera type. A static
 * per-type table is loaded from the camera config file when the class loads. When a type's list is
 * missing or empty, getResolutionList builds it from the active camera controller, or from the
 * dual-camera component's controller, and stores it back into that shared table. getResolution
 * picks one entry from a given list, and getDefaultVideoResolution supplies its fallback. The
 * activity's start mode can swap in the MMS or service lists, and recording duration is reported
 * as unlimited.
 */
package com.htc.camera;

import com.htc.camera.config.FeatureTable;
import com.htc.camera.debug.Debugger;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class DefaultVideoResolutionProvider implements LimitedDurationProvider {

	protected final HTCCamera cameraActivity;

	/**
	 * Read once at class load; when true, getPreviewSize returns the video size itself and never
	 * consults the camera controller.
	 */
	private static final boolean SAME_SIZE_FOR_PREVIEW_AND_VIDEO = FeatureTable.current().getBoolean(FeatureTable.SAME_SIZE_FOR_PREVIEW_AND_VIDEO, false);

	private static final String[] m_ResolutionSettingKeys = new String[] {
		"pref_capture_resolution_video_main",
		"pref_capture_resolution_video_3D",
		"pref_capture_resolution_video_2nd"
	};
	/**
	 * Shared by all instances; filled either at class load or lazily in getResolutionList, and
	 * only appended to while empty, so the first fill fixes its content for later calls.
	 */
	private static final ArrayList<Resolution> m_MmsResolutions = new ArrayList<Resolution>();
	/**
	 * Service-mode counterpart of m_MmsResolutions, filled the same way and reused once non-empty.
	 */
	private static final ArrayList<Resolution> m_ServiceResolutions = new ArrayList<Resolution>();
	/**
	 * Static and mutable: getResolutionList puts controller-derived lists here, so a list built
	 * once for a camera type is reused by every later call in the process.
	 */
	private static Hashtable<CameraType, List<Resolution>> m_DefaultResolutions;
	/**
	 * Assigned as a side effect of getResolutionList each time it has to query controllers.
	 */
	private IDualCameraController m_DualCameraController;
	
	static {
		initializeDefaultResolutions();
	}

	private static void initializeDefaultResolutions() {
		m_DefaultResolutions = CameraConfigFileReader.getVideoResolutionTable();
        LOG.V("DefaultVideoResolutionProvider", "m_DefaultResolutions.get(CameraType.Main).size() :" + m_DefaultResolutions.get(CameraType.Main).size());
		// The service lists are prefilled here only when the config supplies entries for both Main
		// and Front; otherwise they stay empty and getResolutionList fills them later from the
		// per-type table.
		if (m_DefaultResolutions != null && (m_DefaultResolutions.get(CameraType.Main).size() != 0) && (m_DefaultResolutions.get(CameraType.Front).size() != 0))
		{
		    LOG.V("DefaultVideoResolutionProvider", "read from config file");

			// On the Verizon variant the MMS list holds QVGA service first and then QCIF service.
			if (DisplayDevice.CUSTOM_MMS == DisplayDevice.CustomMMS.Verizon) {
				m_MmsResolutions.add(Resolution.Video_QVGA_Service);
			}
			m_MmsResolutions.add(Resolution.Video_QCIF_Service);
			m_ServiceResolutions.add(Resolution.Video_QCIF_Service);
		} else {
		    LOG.V("DefaultVideoResolutionProvider", "config file no data");
		}
	}

	public DefaultVideoResolutionProvider(HTCCamera cameraActivity) {
		// A null activity is rejected at construction because every lookup below goes through it.
		if (cameraActivity == null) {
			Debugger.printArgumentNullLog("cameraActivity");
			throw new IllegalArgumentException();
		}
		
		this.cameraActivity = cameraActivity;
	}

	@Override
	public Size getPreviewSize(
		CameraType cameraType,
		Resolution resolution) {
		
		Size previewSize = null;
		
		// A null resolution yields a null preview size.
		if (resolution != null) {
			if (SAME_SIZE_FOR_PREVIEW_AND_VIDEO) {
				previewSize = new Size(resolution.getWidth(), resolution.getHeight());
			} else {
				CameraController cameraController = cameraActivity.getCameraThread().getCameraController();
				// Preview sizes are read from the open camera, so they are only used when the
				// active controller belongs to the requested camera type.
				if (cameraController != null &&
					cameraController.getCameraType() == cameraType) {
					
					int w = ScreenResolution.CURRENT.actualWidth;
					int h = ScreenResolution.CURRENT.actualHeight;
					// Both areas decide the search target. For example, on a 1080x1920 screen
					// (2,073,600) a 3840x2160 video (8,294,400) searches near the screen size,
					// while a 1280x720 video (921,600) searches near its own size. The video's
					// aspect ratio is passed in either case.
					int screenArea = w * h;
					int videoArea = resolution.width * resolution.height;
					
					List<android.hardware.Camera.Size> sizes = cameraController.getSupportedPreviewSizes();
					if (sizes == null) {
						LOG.E("DefaultVideoResolutionProvider", "getPreviewSize() - No preview size list for " + cameraType);
					} else {
						AspectRatio videoAspectRatio = AspectRatio.getAspectRatio(resolution);
						
						android.hardware.Camera.Size previewSize2 = null;
						if( videoArea > screenArea ) {
							previewSize2 = ImageUtility.findNearestSize(w, h, sizes, videoAspectRatio, null);
						} else {
							previewSize2 = ImageUtility.findNearestSize(resolution.width, resolution.height, sizes, videoAspectRatio, null);
						}
						
						// If no nearest size is found the method returns null.
						if (previewSize2 != null) {
							previewSize = new Size(previewSize2.width, previewSize2.height);
						}
					}

				} else {
					LOG.E("DefaultVideoResolutionProvider", "getPreviewSize() - No camera controller for " + cameraType);
				}
			}
		}
			
		return previewSize;
	}

	@Override
	public Resolution getResolution(
		CameraType cameraType,
		List<Resolution> resolutionList,
		Resolution resolutionInIntent,
		ResolutionOptions options) {
		
		// Check if given resolution list is null
		if (resolutionList == null) {
			LOG.E("DefaultVideoResolutionProvider", "getResolution() - No resolution list specified");
			return null;
		}
		
		// Check if given resolution list is empty
		if (resolutionList.size() == 0) {
			LOG.E("DefaultVideoResolutionProvider", "getResolution() - Empty resolution list");
			return null;
		}

		// A resolution passed in the intent takes precedence over settings. Settings are skipped
		// in service mode when the requested quality level is 1.
		Resolution resolutionInSettings = resolutionInIntent;
		if (resolutionInSettings == null) {
			// Get the resolution in settings in advance
			// if it doesn't start as mms mode under service camera mode
			if(! (cameraActivity.isServiceMode() && cameraActivity.RequestVideoQualityLevel() == 1)){
			resolutionInSettings = getResolutionFromSettings(getResolutionSettingsKey(cameraType));
		}
		}
		
		// A requested resolution key from the activity overrides both of those when it matches a
		// key in the table for this type; the loop keeps the last match.
		if(cameraActivity.getRequestVideoResolution()!= null && m_DefaultResolutions.get(cameraType) != null){
			for(Resolution res : m_DefaultResolutions.get(cameraType)){
				if(cameraActivity.getRequestVideoResolution().equals(res.getKeyName())){
					resolutionInSettings = res;
				}
			}
			
		}
		
		// Try to find the video resolution from settings in the given list
		if (resolutionInSettings != null) {
			// Returns the list's own instance equal to the chosen value, so the result is always a
			// member of resolutionList.
			for (Resolution resolution : resolutionList) {
				if (resolution.equals(resolutionInSettings)) {
					return resolution;
				}
			}
		}

		// Index 0 is treated as the maximum, which matches the largest-first sort applied to
		// controller-derived lists.
		if (FeatureConfig.isDefaultMaxMainVideoResolution()) {
			// Use maximum resolution in list as current resolution			
			return resolutionList.get(0);
		}
		
		// Find default video resolution in config file
		Resolution defaultResolution = getDefaultVideoResolution(cameraType, options);
		// Used only when the config file names no default and no per-type list could produce one.
		if (defaultResolution == null) {
			// Find default video resolution based on screen resolution
			switch (cameraType) {
			case Main:
			case Front:
				switch (DisplayDevice.SCREEN_RESOLUTION) {
				case QVGA:
					defaultResolution = Resolution.Video_QVGA;
					break;
					
				case HVGA:
					defaultResolution = Resolution.Video_HVGA480;
					break;
					
				case WVGA:
					defaultResolution = Resolution.Video_WVGA;
					break;
					
				case HD:
				case WXGA:
					defaultResolution = Resolution.Video_720p;
					break;
					
				case FHD:
					defaultResolution = Resolution.Video_1080p;
					break;
					
				case QHD:
					defaultResolution = Resolution.Video_QHD;
					break;
					
				default:
					LOG.E("DefaultVideoResolutionProvider", "getResolution() - Unknown screen resolution : " + DisplayDevice.SCREEN_RESOLUTION);
				break;
			}
			// Ends the outer camera-type switch after the screen-based choice.
			break;
			
		case Main3D:
			defaultResolution = Resolution.Video_720P_3D;
			break;
			
		default:
			LOG.E("DefaultVideoResolutionProvider", "getResolution() - Unknown camera type : " + cameraType);
			break;
		}

		}
		
		// Use aforementioned default resolution
		for (Resolution resolution : resolutionList) {
			// If the chosen default is not in the given list, control falls through to the first
			// entry.
			if (resolution.equals(defaultResolution)) {
				return resolution;
			}
		}
		
		// Use first resolution in list as default resolution
		LOG.E("DefaultVideoResolutionProvider", "getResolution() - Cannot find default resolution in list : " + ((defaultResolution != null) ? defaultResolution.getKeyName() : "Null"));
		return resolutionList.get(0);
	}

	/**
	 * The config file's default wins. Otherwise it takes the first entry with width at most 1920
	 * from the type's list. For example, [3840x2160, 1920x1080, 1280x720] yields 1920x1080, and a
	 * list holding only wider entries yields its last entry.
	 */
	private Resolution getDefaultVideoResolution(CameraType cameraType, ResolutionOptions options) {
		Resolution defaultResolution = CameraConfigFileReader.getDefaultVideoResolution(cameraType);
		if (defaultResolution == null) {
			List<Resolution> resolutionList = m_DefaultResolutions.get(cameraType);
			if (resolutionList == null) {
				// This call may return the MMS or service list instead of the full table,
				// depending on start mode.
				resolutionList = getResolutionList(cameraType, options);
			}
			
			for (int i = 0, size = resolutionList.size(); i < size; ++i) {
				defaultResolution = resolutionList.get(i);
				
				if (defaultResolution.width <= 1920) {
					// Use this resolution if its width is not larger than 1080p width
					return defaultResolution;
				}
			}
			// All resolutions are larger than 1080p resolution
			// Use the last one in the list instead
			LOG.W("DefaultVideoResolutionProvider", "getDefaultVideoResolution() - All resolutions are larger than 1080p");
			defaultResolution = resolutionList.get(resolutionList.size() - 1);
		}
		return defaultResolution;
	}

	/**
	 * A null key, or a missing settings value, gives null. Otherwise the stored string is mapped
	 * through Resolution.getResolution.
	 */
	protected final Resolution getResolutionFromSettings(String resolutionSettingKey) {
		Resolution resolutionInSettings = null;
		if (resolutionSettingKey != null) {
			String resolutionSettingValue = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getString(resolutionSettingKey);
			if (resolutionSettingValue != null) {
				resolutionInSettings = Resolution.getResolution(resolutionSettingValue);
			}
		}
		return resolutionInSettings;
	}

	@Override
	public List<Resolution> getResolutionList(
		CameraType cameraType,
		ResolutionOptions options) {
		
		List<Resolution> resolutions = m_DefaultResolutions.get(cameraType);
		// Get resolution list from controller if the list read from config is empty 
		// and update default resolution list
		if (resolutions == null || resolutions.size() == 0) {
			try {
				CameraController cameraController = cameraActivity.getCameraThread().getCameraController();
				// The dual-camera component's controller is a second candidate, used only when the
				// primary controller's type differs from the requested one.
				m_DualCameraController = cameraActivity.getCameraThread().getComponentManager().getComponent(IDualCameraController.class);
				CameraController controller2 = null;
				if(m_DualCameraController != null)
					controller2 = m_DualCameraController.cameraController.getValue();
				if (cameraController != null && cameraController.getCameraType() == cameraType) {
					resolutions = getResolutionList(cameraController);
					if (resolutions != null && resolutions.size() > 0) {
						m_DefaultResolutions.put(cameraType, resolutions);
					} else {
						LOG.E("DefaultVideoResolutionProvider", "getResolutionList() - Fail to get resolution list for " + cameraType);
					}
				} else if (controller2 != null && controller2.getCameraType() == cameraType) {
				    resolutions = getResolutionList(controller2);
                    if (resolutions != null && resolutions.size() > 0) {
                        m_DefaultResolutions.put(cameraType, resolutions);
                    } else {
                        LOG.E("DefaultVideoResolutionProvider", "getResolutionList() - Fail to get resolution list for " + cameraType);
                    }
				} else {
					LOG.E("DefaultVideoResolutionProvider", "getResolutionList() - No camera controller for " + cameraType);
				}
			} catch (Exception e) {
				LOG.E("DefaultVideoResolutionProvider", "fail to update resolution", e);
			}
		}
		// Start mode can replace the per-type list with a restricted one.
		switch (cameraActivity.getStartMode()) {
		case MmsVideo:
			if (m_MmsResolutions == null || m_MmsResolutions.size() == 0) {
				// When the MMS list is empty, it is filled only with service variants of sizes
				// that the type's table contains. A non-empty list is returned unchanged whatever
				// the camera type.
				if (DisplayDevice.CUSTOM_MMS == DisplayDevice.CustomMMS.Verizon && m_DefaultResolutions.get(cameraType).contains(Resolution.Video_QVGA)) {
					m_MmsResolutions.add(Resolution.Video_QVGA_Service);
				}
				
				if(m_DefaultResolutions.get(cameraType).contains(Resolution.Video_QCIF))
				{
					m_MmsResolutions.add(Resolution.Video_QCIF_Service);
				}
				resolutions = m_MmsResolutions;
			} else {
				resolutions = m_MmsResolutions;
			}
			break;
		case GenericServiceCamcorder:
			// With a requested video quality, level 1 uses the full table. Other levels use the
			// service list, which gets QCIF service only if the table holds QCIF.
			if (cameraActivity.hasVideoQuality()) {
			    		if(cameraActivity.RequestVideoQualityLevel()==1)
            			{
				            resolutions = m_DefaultResolutions.get(cameraType);
			            }
			            else if(m_ServiceResolutions == null || m_ServiceResolutions.size() == 0)
				    {
				           if(m_DefaultResolutions.get(cameraType).contains(Resolution.Video_QCIF))
				           {
					       m_ServiceResolutions.add(Resolution.Video_QCIF_Service);
				           }
					resolutions = m_ServiceResolutions;
			    	}
				     else
				     {
				           resolutions = m_ServiceResolutions;
				     }
			    	
			   } else {
				resolutions = m_DefaultResolutions.get(cameraType);
			  }
			break;
		default:
			resolutions = m_DefaultResolutions.get(cameraType);
			break;
		}
		
		return resolutions;
	}

	/**
	 * Builds a list from the controller's supported video sizes. A null controller is logged and
	 * yields null.
	 */
	private List<Resolution> getResolutionList(CameraController cameraController) {
		List<Resolution> resolutionList = null;
		
		if (cameraController == null) {
			Debugger.printArgumentNullLog("cameraController");
		} else {
			CameraType cameraType = cameraController.getCameraType();
			
			List<android.hardware.Camera.Size> sizeList = cameraController.getSupportedVideoSizes();
			// This pass only logs the sizes; the mapping happens in the next loop.
			for (int i = 0; i < sizeList.size(); ++i) {
				
				android.hardware.Camera.Size size = sizeList.get(i);
				LOG.V("DefaultVideoResolutionProvider", "getResolutionList(", cameraType, ") - ", size.width + "x" + size.height);
			}
			resolutionList = new ArrayList<Resolution>();
				for (int i = 0; i < sizeList.size(); ++i) {
					android.hardware.Camera.Size size = sizeList.get(i);
					int width = size.width;
					int height = size.height;
					
					LOG.W("DefaultVideoResolutionProvider","width : " + width + " , height : " + height);
					
					// VGA is kept only for a front camera on devices with a VGA second camera.
					// Being outside the else-if chain, this check does not stop the matches below.
					if (DisplayDevice.isVGA2ndCamera() && cameraType.isFrontCamera() && isResolutionEquals(Resolution.Video_VGA, width, height)) {
						resolutionList.add(Resolution.Video_VGA);
					}

					// The 4K entry depends on platform: 3840x2160 off MTK and 3840x2176 on MTK.
					// Sizes matching none of these branches are dropped.
					if (isResolutionEquals(Resolution.Video_3840x2160, width, height) && !DisplayDevice.isMTKPlatform()) {
						resolutionList.add(Resolution.Video_3840x2160);
						
					} else if (isResolutionEquals(Resolution.Video_3840x2176, width, height) && DisplayDevice.isMTKPlatform()) {
						resolutionList.add(Resolution.Video_3840x2176);
						
					} else if (isResolutionEquals(Resolution.Video_1080p, width, height)) {
						resolutionList.add(Resolution.Video_1080p);
						
					} else if (isResolutionEquals(Resolution.Video_720p, width, height)) {
						resolutionList.add(Resolution.Video_720p);
						
					} else if (isResolutionEquals(Resolution.Video_QVGA, width, height)) {
						resolutionList.add(Resolution.Video_QVGA);
						
					} else if (isResolutionEquals(Resolution.Video_QCIF, width, height)) {
						resolutionList.add(Resolution.Video_QCIF);
						
					} else if (isResolutionEquals(Resolution.Video_QHD, width, height)) {
						// QHD video is offered only on a QHD screen, and WVGA only on a WVGA
						// screen.
						if (DisplayDevice.SCREEN_RESOLUTION == ScreenResolution.QHD) {
							resolutionList.add(Resolution.Video_QHD);
						}
					} else if (isResolutionEquals(Resolution.Video_WVGA, width, height)) {
						if (DisplayDevice.SCREEN_RESOLUTION == ScreenResolution.WVGA) {
							resolutionList.add(Resolution.Video_WVGA);
						}
					}
				}
				
				// Sort video resolution list by area, largest first
				Collections.sort(resolutionList, new ResolutionAreaComparator());
		}
		
		return resolutionList;
	}

	/**
	 * Matches exact dimensions in order, so 1920x1080 does not equal 1080x1920.
	 */
	private boolean isResolutionEquals(Resolution target, int width, int height) {
		return target.width == width && target.height == height;
	}

	@Override
	public String getResolutionSettingsKey(CameraType cameraType) {
		String key = null;
		// An unknown camera type gives a null key, which getResolutionFromSettings turns into a
		// null resolution.
		switch (cameraType) {
		case Main:
			key = "pref_capture_resolution_video_main";
			break;
		case Front:
			key = "pref_capture_resolution_video_2nd";
			break;
		case Main3D:
			key = "pref_capture_resolution_video_3D";
			break;
		default:
			LOG.E("DefaultVideoResolutionProvider", "getResolutionSettingsKey() - Unknown camera type : " + cameraType);
			break;

		}
		return key;
	}

	@Override
	public Duration getLimitedDuration() {
		// Video recording here has no duration limit.
		return Duration.INFINITE;
	}

		/**
		 * Orders resolutions by pixel area, largest first. If either argument is null, it returns
		 * -1 after logging.
		 */
		private static class ResolutionAreaComparator implements
			java.util.Comparator {
	
		@Override
		public int compare(Object obj1, Object obj2) {
			return compareByArea((Resolution) obj1, (Resolution) obj2);
		}
	
		public int compareByArea(Resolution a, Resolution b) {
			int result = -1;
			if (a == null || b == null) {
				LOG.W("DefaultVideoResolutionProvider", "compare() - Failed to campare.");
			} else {
				int aArea = a.getHeight() * a.getWidth();
				int bArea = b.getHeight() * b.getWidth();
				// For a=1280x720 (921,600) and b=1920x1080 (2,073,600) this returns 1, so a sorts
				// after b. Equal areas give 0, and a larger a keeps the initial -1.
				if (aArea < bArea) {
					result = 1;
				} else if (aArea == bArea) {
					result = 0;
				}
			}
			return result;
		}
	}
}
