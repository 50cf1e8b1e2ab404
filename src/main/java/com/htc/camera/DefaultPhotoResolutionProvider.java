/*
 * Picks photo capture resolutions and preview sizes for each camera type, using either a
 * per-camera resolution table loaded when the class loads or picture sizes read from the active
 * camera controller. For each aspect ratio, a few representative sizes are sampled from the
 * driver's list at set fractions of the largest size, tagged Large, Medium or Small, and grouped
 * by photo size mode (Regular, Wide, Square). getResolution turns a requested or saved resolution
 * into an entry of a given list, mapping it by position across photo size modes when it is not
 * listed directly. getPreviewSize matches a preview size to a resolution's aspect ratio within the
 * screen bounds.
 */
package com.htc.camera;

import android.hardware.Camera;
import android.os.Bundle;

import com.htc.camera.config.FeatureTable;
import com.htc.camera.debug.Debugger;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class DefaultPhotoResolutionProvider implements ContactPhotoResolutionProvider {
	
    private static final String[] m_ResolutionSettingKeys;
    static {
    	m_ResolutionSettingKeys = new String[] {
    			"pref_capture_resolution_photo_main",
    			"pref_capture_resolution_photo_3D",
    			"pref_capture_resolution_photo_2nd",
    	};
    }
	
	// Fields
    protected final HTCCamera cameraActivity;
	
	/**
	 * Static, so shared by every instance: the per-camera resolution table loaded at class
	 * initialisation, and filled in by getResolutionList when a camera has no usable entry and the
	 * driver list was built with the default sampling.
	 */
	protected static Hashtable<CameraType, List<Resolution>> m_DefaultResolutions;
	static {
		initializeDefaultResolutions();
	}
	
	// Constructor
	public DefaultPhotoResolutionProvider(HTCCamera cameraActivity) {
		// A camera activity is required because every lookup goes through its intent, settings or
		// camera thread.
		if (cameraActivity == null) {
			Debugger.printArgumentNullLog("cameraActivity");
			throw new IllegalArgumentException();
		}
		
		this.cameraActivity = cameraActivity;
	}
	
	// Methods
	protected List<Resolution> createResolutionList(List<Camera.Size> sizes, PhotoSizeMode photoSizeMode) {
		List<Resolution> collection = null;
		
		if (sizes != null) {
			collection = new ArrayList<Resolution>();
			Resolution.Category category = Resolution.Category.Large;
			int count = sizes.size();
			for (int i = 0; i < count; ++i) {
				Camera.Size size = sizes.get(i);
				if (size == null)
					continue;
				
				Resolution resolution = new Resolution(cameraActivity, size.width, size.height, CameraMode.Photo, photoSizeMode, category);
				collection.add(resolution);
				
				switch (category) {
				case Large:
					category = Resolution.Category.Medium;
					break;
				case Medium:
					category = Resolution.Category.Small;
					break;
				default:
					break;
				}
			}
		}
		
		return collection;
	}
	
	/**
	 * The camera type is not consulted. The "small_photo" intent extra chooses 360x360 over
	 * 720x720, and null is returned when that fixed size fails the options.
	 */
	@Override
	public Resolution getContactPhotoResolution(CameraType cameraType, ResolutionOptions options) {
		Resolution resolution = null;
		
		Bundle bundle = cameraActivity.getIntent().getExtras();
		
		// A missing extras bundle counts as a normal-size request.
		boolean isSmallPhoto = bundle != null ? bundle.getBoolean("small_photo", false) : false;
		
		resolution = isSmallPhoto ? Resolution.CONTACT_1_1_360x360 : Resolution.CONTACT_1_1_720x720;

		if (!ResolutionOptions.match(options, resolution)) {
			LOG.E("DefaultPhotoResolutionProvider", "getContactPhotoResolution() - Cannot find resolution which matches " + options);
			resolution = null;
		}
		
		return resolution;
	}
	
	/**
	 * A null size counts as 0 MP. For example, 4000x3000 gives 12.0.
	 */
	private double getMegaPixels(Camera.Size size) {
		return size != null ? getMegaPixels(size.width, size.height) : 0;
	}
	
	private double getMegaPixels(int width, int height) {
		return (width * height) / 1000000.0;
	}
	
	/**
	 * Returns null when the resolution is null, when no controller is open for this camera type,
	 * when the controller gives no preview list, or when neither search below finds a size.
	 */
	@Override
	public Size getPreviewSize(CameraType cameraType, Resolution resolution) {
		Size size = null;
		if (resolution != null) {
			// Get camera controller
			CameraController cameraController = cameraActivity.getCameraThread().getCameraController();
			if (cameraController == null || cameraController.getCameraType() != cameraType) {
				LOG.E("DefaultPhotoResolutionProvider", "getPreviewSize() - No camera controller for " + cameraType);
			} else {
				// Start from the current screen size
				int maxWidth = ScreenResolution.CURRENT.actualWidth;
				int maxHeight = ScreenResolution.CURRENT.actualHeight;
				// Limit the maximum preview size to the configured front camera preview size if there is one.
				boolean hasFrontConfiguredResolution = false;
				// Example: a 1080x1920 screen with a configured front limit of 720x1280 is clamped
				// to 720x1280. The limit only applies when both configured values are positive.
				if (cameraType.isFrontCamera()) {
					int maxFrontPreviewWidth = FeatureTable.current().getInt(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_WIDTH, 0);
					int maxFrontPreviewHeight = FeatureTable.current().getInt(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_HEIGHT, 0);
					if (maxFrontPreviewWidth > 0 && maxFrontPreviewHeight > 0) {
						hasFrontConfiguredResolution = true;
					}
					// Override the maximum size when the configured front preview size is smaller
					if (hasFrontConfiguredResolution &&
						(maxWidth > maxFrontPreviewWidth || maxHeight > maxFrontPreviewHeight)) {
						maxWidth = Math.min(maxWidth, maxFrontPreviewWidth);
						maxHeight = Math.min(maxHeight, maxFrontPreviewHeight);
					}
				}
				// Get supported preview sizes
				List<Camera.Size> supportedPreviewSizes = cameraController.getSupportedPreviewSizes();
				if (supportedPreviewSizes == null) {
					LOG.E("DefaultPhotoResolutionProvider", "getPreviewSize() - No preview size list for " + cameraType);
				} else {
					// Get aspect ratio of preview size
					AspectRatio aspectRatio = AspectRatio.getAspectRatio(resolution);
					// Find nearest preview size
					Camera.Size result = null;
					String reason = "unknown";
					// The first search passes false when a front limit is configured and null
					// otherwise. If it finds nothing, a second search passes true.
					Camera.Size previewSizeFrontSpecified = ImageUtility.findNearestSize(
							 maxWidth, maxHeight,
							 supportedPreviewSizes,
							 aspectRatio, hasFrontConfiguredResolution? false : null);
					if (previewSizeFrontSpecified != null) {
						result = previewSizeFrontSpecified;
						reason = "found!";
					}
					else {
						Camera.Size previewSizeIfSelectingSmallerSize = ImageUtility.findNearestSize(
								maxWidth, maxHeight,
								supportedPreviewSizes,
								aspectRatio, true);
						if (previewSizeIfSelectingSmallerSize != null) {
							result = previewSizeIfSelectingSmallerSize;
							reason = "select nearest !";
							LOG.V("DefaultPhotoResolutionProvider", "getPreviewSize() - cannot find smaller supported ratio " + aspectRatio + " preview size, " + reason);
						}
					}
					
					if (result != null) {
						int width = result.width;
						int height = result.height;
						
						size = new Size(width, height);
					}
				}
			}
		}
		
		return size;
	}
	
	/**
	 * Order of resolution: the app's request, else the saved setting; then the service-mode pixel
	 * cap; then an exact match in the list; then the same position found in another photo size
	 * mode's list; else index 0. Returns null only for a null or empty list.
	 */
	@Override
	public Resolution getResolution(CameraType cameraType, List<Resolution> resolutions, Resolution resolutionFromApp, ResolutionOptions options) {
		Resolution resolution = null;
		
		// Check resolutions
		if (resolutions == null) {
			LOG.E("DefaultPhotoResolutionProvider", "getResolution() - No resolution list specified");
		} else {
			int count = resolutions.size();
			if (count == 0) {
				LOG.E("DefaultPhotoResolutionProvider", "getResolution() - Empty resolution list");
			} else {
				if (resolutionFromApp == null) {
					resolutionFromApp = getResolutionFromSettings(getResolutionSettingsKey(cameraType));
					// In service mode on small-RAM devices, pick the largest resolution within the limit.
					if (cameraActivity.isServiceMode() &&
						DisplayDevice.isSmallRamDevice() && resolutionFromApp != null) {
						// The variable holds a pixel count, not megapixels. The cap is 8,250,000
						// pixels, so a saved 4000x3000 (12,000,000) triggers the scan, which
						// returns the first list entry at or under the cap. If none qualifies, the
						// normal lookup continues.
						int MAX_SERVICE_MODE_PHOTO_MEGA_PIXELS = (int)(8.25 * 1000000);
						int megaPixels = resolutionFromApp.getWidth() * resolutionFromApp.getHeight();
						if ((megaPixels) > MAX_SERVICE_MODE_PHOTO_MEGA_PIXELS) {
							for (int i=0; i<count; ++i) {
								Resolution res = resolutions.get(i);
								megaPixels = res.getWidth() * res.getHeight();
								if (megaPixels <= MAX_SERVICE_MODE_PHOTO_MEGA_PIXELS) {
									return res;
								}
							}
						}
					}
				}
				
				// The list may have been built for a different photo size mode than the saved
				// value, so an exact match can fail and the code falls through to the mappings
				// below.
				if (resolutionFromApp != null) {
					for (int i = 0; i < count; i++) {
						Resolution res = resolutions.get(i);
						if (res.equals(resolutionFromApp)) {
							resolution = res;
							break;
						}
					}
					
					if (resolution != null) {
						return resolution;
					}
				}
				
				// For the 3D camera, and for a front camera without wide-screen support, a
				// mismatch goes straight to the first entry without trying cross-mode mapping.
				if (cameraType == CameraType.Main3D) {
					LOG.W("DefaultPhotoResolutionProvider", "getResolution() - Resolution not found, use maximum resolution");
					return resolutions.get(0);
				}
				
				if (cameraType == CameraType.Front && !DisplayDevice.supportWideScreen2ndCamera()) {
					LOG.W("DefaultPhotoResolutionProvider", "getResolution() - Resolution not found, use maximum resolution");
					return resolutions.get(0);
				}
				
				// The two lists are the modes other than the current one, so a saved value from
				// another mode can be found. For example, the Medium Wide entry at index 1 maps to
				// index 1, the Medium entry, of the list passed in.
				List<List<Resolution>> collection = new ArrayList<List<Resolution>>();
				PhotoSizeMode photoSizeMode = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE);
				switch (photoSizeMode) {
				case Square:
					collection.add(getResolutionList(cameraType, PhotoSizeMode.Regular, options));
					collection.add(getResolutionList(cameraType, PhotoSizeMode.Wide, options));
					break;
				case Wide:
					collection.add(getResolutionList(cameraType, PhotoSizeMode.Regular, options));
					collection.add(getResolutionList(cameraType, PhotoSizeMode.Square, options));
					break;
				default:
					collection.add(getResolutionList(cameraType, PhotoSizeMode.Wide, options));
					collection.add(getResolutionList(cameraType, PhotoSizeMode.Square, options));
					break;
				}

				// Find the index of the resolution in the lists of the other photo size modes
				int index = -1;
				for (List<Resolution> list : collection) {
					if (list != null) {
						count = list.size();
						// Scans each list from its end, so a duplicate entry resolves to its last
						// position. The search stops at the first list that contains the value.
						for (int i = count - 1; i >= 0; --i) {
							Resolution res = list.get(i);
							if (res.equals(resolutionFromApp)) {
								index = i;
								break;
							}
						}
					}
					
					if (index >= 0) {
						break;
					}
				}

				// The index comes from another list and may be past the end of this one, so it is
				// bounds-checked before use.
				if (index >= 0 && index < resolutions.size()) {
					resolution = resolutions.get(index);
				} else {
					LOG.W("DefaultPhotoResolutionProvider", "getResolution() - Resolution not found, use maximum resolution");
					resolution = resolutions.get(0);
				}
			}
		}
		
		return resolution;
	}
	
	/**
	 * A null key (unknown camera type) or a missing setting yields null. Otherwise the stored
	 * string is parsed by Resolution.getResolution.
	 */
	private Resolution getResolutionFromSettings(String key) {
		Resolution resolutionFromSettings = null;
		
		if (key != null) {
			String indexString = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getString(key);
			if (indexString != null) {
				resolutionFromSettings = Resolution.getResolution(indexString);
			}
		}
		
		return resolutionFromSettings;
	}
	
	private String getResolutionDescription(Camera.Size size) {
		return size != null ? getResolutionDescription(size.width, size.height) : "";
	}
	
	/**
	 * Locale.US keeps the decimal point a period. Example output: "4000 x 3000 (12.0MP, " followed
	 * by the aspect ratio's text and ")".
	 */
	private String getResolutionDescription(int width, int height) {
		return String.format(Locale.US, "%d x %d (%.1fMP, %s)",
				width, height,
				getMegaPixels(width, height),
				AspectRatio.getAspectRatio(width, height).toString());
	}
	
	/**
	 * Uses the photo size mode currently held in the activity's settings.
	 */
	@Override
	public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions options) {
		return getResolutionList(cameraType, cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE), options);
	}
	
	/**
	 * Returns null for a null or unhandled mode, and for Square on MTK platforms. Otherwise it
	 * returns a list, possibly empty, filtered to the mode's aspect ratio for this camera.
	 */
	private List<Resolution> getResolutionList(CameraType cameraType, PhotoSizeMode photoSizeMode, ResolutionOptions options) {
		List<Resolution> resolutions = null;
		
		if (photoSizeMode != null) {
			switch (photoSizeMode) {
			case Regular:
				resolutions = getResolutionList(cameraType, cameraType.getRegularAspectRatio(), options);
				break;
			case Wide:
				resolutions = getResolutionList(cameraType, cameraType.getWideAspectRatio(), options);
				break;
			case Square:
				if(!DisplayDevice.isMTKPlatform()) { // MTK camera does not support square mode.
					resolutions = getResolutionList(cameraType, AspectRatio.Ratio_1x1, options);
				}
				break;
			default:
				break;
			}
		}
		
		return resolutions;
	}
	
	protected List<Resolution> getResolutionList(CameraType cameraType, AspectRatio aspectRatio, ResolutionOptions options) {
		return getResolutionList(cameraType, aspectRatio, 3, options);
	}
	
	/**
	 * Builds the full multi-ratio list, from the table or from the driver, then returns only the
	 * entries whose aspect ratio equals the one requested. The result is never null.
	 */
	protected List<Resolution> getResolutionList(CameraType cameraType, AspectRatio aspectRatio, int numberOfSampleResolutions, ResolutionOptions options) {
		// Get resolution list
		boolean getFromDefaultValues = numberOfSampleResolutions == 3 && !ResolutionOptions.hasMaxMegaPixels(options) && !ResolutionOptions.hasMaxSize(options);
		List<Resolution> resolutions = null;
		if (getFromDefaultValues) {
			resolutions = m_DefaultResolutions.get(cameraType);
		}
		if (resolutions == null || resolutions.size() == 0) {
			LOG.V("DefaultPhotoResolutionProvider", "getResolutionList() - Trying to get resolution list from driver directly");
			CameraController cameraController = cameraActivity.getCameraThread().getCameraController();
			// The driver can only be queried for the camera currently open, so a request for
			// another camera type gives an empty result.
			if (cameraController == null || cameraController.getCameraType() != cameraType) {
				LOG.E("DefaultPhotoResolutionProvider", "getResolutionList() - No camera controller for " + cameraType);
			} else {
				resolutions = getResolutionList(cameraController, numberOfSampleResolutions, options);
				if (resolutions == null || resolutions.size() <= 0) {
					LOG.E("DefaultPhotoResolutionProvider", "getResolutionList() - Fail to get resolution list for " + cameraType);
				} else {
					if (getFromDefaultValues) {
						// Caches the driver-built list so later calls for this camera skip the
						// driver query, but only when built with the same default sampling.
						m_DefaultResolutions.put(cameraType, resolutions);
					}
				}
			}
		}
		
		// Get resolution list with specified aspect ratio
		List<Resolution> list = new ArrayList<Resolution>();
		if (resolutions != null) {
			for (Resolution resolution : resolutions) {
				if (AspectRatio.getAspectRatio(resolution) == aspectRatio) {
					list.add(resolution);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Builds resolutions for every known aspect ratio from the controller's picture sizes. It
	 * returns null for a null controller or an empty size list, and otherwise a list that may be
	 * empty.
	 */
	private List<Resolution> getResolutionList(CameraController cameraController, int numberOfSelectResolutions, ResolutionOptions options) {
		List<Resolution> resolutions = null;
		
		if (null == cameraController) {
			Debugger.printArgumentNullLog("cameraController");
			return resolutions;
		}
		
		// Get picture sizes
		CameraType cameraType = cameraController.getCameraType();
		List<Camera.Size> pictureSizes = cameraController.getSupportedPictureSizes();
		if (pictureSizes.size() == 0) {
			LOG.E("DefaultPhotoResolutionProvider", "getResolutionList(" + cameraType + ") - Empty picture size list");
			return resolutions;
		}
		
		// Sort sizes by area (width * height), largest first
		Collections.sort(pictureSizes, new SizeAreaComparator());
		
		// Auto select resolutions depend on default number of resolutions
		AspectRatio wideAspectRatio = cameraType.getWideAspectRatio();
		AspectRatio squareAspectRatio = AspectRatio.Ratio_1x1;
		resolutions = new ArrayList<Resolution>();
		// Each ratio's samples are appended as one block, so the result is grouped by ratio in
		// enum order, and each block runs Large, Medium, Small.
		for (AspectRatio aspectRatio : AspectRatio.values()) {
			if (aspectRatio == AspectRatio.Unknown) {
				continue;
			}
			
			ArrayList<Camera.Size> sizes =  selectPictureSizesByRule(pictureSizes, aspectRatio, numberOfSelectResolutions, options);
			if (sizes.size() > 0) {
				List<Resolution> sizeList;
				// The camera's wide ratio becomes Wide, 1:1 becomes Square, and any other ratio
				// Regular.
				if (aspectRatio == wideAspectRatio) {
					sizeList = createResolutionList(sizes, PhotoSizeMode.Wide);	
				} else if (aspectRatio == squareAspectRatio) {
					sizeList = createResolutionList(sizes, PhotoSizeMode.Square);
				} else {
					sizeList = createResolutionList(sizes, PhotoSizeMode.Regular);
				}
				
				for (Resolution resolution : sizeList) {
					LOG.V("DefaultPhotoResolutionProvider", "getResolutionList() - Resolution: ", resolution);
				}
				
				resolutions.addAll(sizeList);
			}
		}
		
		return resolutions;
	}
	
	@Override
	public String getResolutionSettingsKey(CameraType cameraType) {
		String key = null;
		
		switch (cameraType) {
		case Front:
			key = "pref_capture_resolution_photo_2nd";
			break;
		case Main:
			key = "pref_capture_resolution_photo_main";
			break;
		case Main3D:
			key = "pref_capture_resolution_photo_3D";
			break;
		default:
			LOG.E("DefaultPhotoResolutionProvider", "getResolutionSettingsKey() - Unknown camera type : " + cameraType);
			break;
		}
		
		return key;
	}
	
	/**
	 * A mode is listed only when its resolution list is non-null and non-empty, so Square is
	 * absent on MTK platforms.
	 */
	@Override
	public List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType cameraType, ResolutionOptions options) {
		List<PhotoSizeMode> photoSizeModes = new ArrayList<PhotoSizeMode>();
		for (PhotoSizeMode mode : PhotoSizeMode.values()) {
			List<Resolution> resolutions = getResolutionList(cameraType, mode, options);
			if (resolutions != null && resolutions.size() > 0) {
				photoSizeModes.add(mode);
			}
		}
		return photoSizeModes;
	}
	
	private static void initializeDefaultResolutions() {
		m_DefaultResolutions = CameraConfigFileReader.getResolutionTable();
	}
	
	// Returns an empty list on failure
	private ArrayList<Camera.Size> selectPictureSizesByRule(List<Camera.Size> sizeList, AspectRatio arRatio, int numberOfSelectResolutions, ResolutionOptions options) {
		ArrayList<Camera.Size> sizes = new ArrayList<Camera.Size>();

		if (sizeList == null || sizeList.size() < 1) {
			return sizes;
		}
		
		List<Camera.Size> candidateSizes = getCandidatePhotoSizes(sizeList, arRatio);
		if (candidateSizes == null || candidateSizes.size() < 1) {
			return sizes;
		}
		
		// Get the biggest size/resolution which will be the benchmark and filter out sizes which do not support (ResolutionOptions.match)
		double pixelsLimit = Double.POSITIVE_INFINITY;
		// Candidates are sorted largest first. Oversized entries are dropped from the front until
		// one passes the options, and that entry's megapixels become the limit.
		if (ResolutionOptions.hasMaxMegaPixels(options) || ResolutionOptions.hasMaxSize(options)) {
			int candidateSizeCount = candidateSizes.size();
			for (int i = candidateSizeCount; i > 0; --i) {
				Camera.Size size = candidateSizes.get(0);
				if (ResolutionOptions.match(options, size)) {
					pixelsLimit = getMegaPixels(size);
					break;
				} else {
					candidateSizes.remove(0);
				}
			}
			
			if (candidateSizes.isEmpty()) {
				LOG.W("DefaultPhotoResolutionProvider", String.format(Locale.US,
				                                        "selectPictureSizesByRule() - All %s picture sizes cannot match %s",
				                                        arRatio.toString(),
				                                        options.toString()));
				return sizes;
			}
		} else {
			pixelsLimit = getMegaPixels(candidateSizes.get(0));
		}
		
		// Generate sample resolutions
		if (numberOfSelectResolutions <= 1) {
			sizes.add(candidateSizes.get(0));
		} else {
			ArrayList<Double> sampleSizes = new ArrayList<Double>();
			// With three samples the step is 0.25, giving targets of 1.0, 0.75 and 0.5 times the
			// limit. With two samples the step is 0.5.
			double dStep = 0.5 / (numberOfSelectResolutions-1);
			for (int i = 0; i < numberOfSelectResolutions; i++) {
				double size = pixelsLimit*(1-i*dStep);
				sampleSizes.add(size);
			}
			
			final int sampleCount = sampleSizes.size();
			for (int i = 0; i < sampleCount; ++i) {
				LOG.V("DefaultPhotoResolutionProvider", "sampleSizes.get("+i+"):" + String.format(Locale.US, "%.1fMP", sampleSizes.get(i)));
				
				// Traverse inversely
				final int size = candidateSizes.size();
				// Walks from the smallest candidate upward, so the first size reaching the target
				// is the smallest that qualifies.
				for (int j = size - 1; j >= 0; --j) {
					Camera.Size s = candidateSizes.get(j);
					if (s == null || AspectRatio.getAspectRatio(s.width, s.height) != arRatio) {
						continue;
					}
					
					LOG.V("DefaultPhotoResolutionProvider", "candidateSizes.get("+j+"):" + getResolutionDescription(s));
					
					if (sampleSizes.get(i) > getMegaPixels(s)) {
						continue;
					}
					else if (!sizes.contains(s)) {
						LOG.V("DefaultPhotoResolutionProvider", "add index "+j+":" + getMegaPixels(s));
						sizes.add(s);
						break;
					} else {
						LOG.V("DefaultPhotoResolutionProvider", "choose an index "+j+":" + getMegaPixels(s) + " but has added!");
						break;
					}
				}
			}
		}
		
		return sizes;
	}
	
	/**
	 * Keeps the input order, so candidates stay largest first.
	 */
	private ArrayList<Camera.Size> getCandidatePhotoSizes(List<Camera.Size> pictureSizes, AspectRatio aspectRatio) {
		int count = pictureSizes.size();
		ArrayList<Camera.Size> candidateSizes = new ArrayList<Camera.Size>();
		
		for (int i = 0; i < count; i++) {
			Camera.Size size = pictureSizes.get(i);
			if (AspectRatio.getAspectRatio(size) == aspectRatio) {
				candidateSizes.add(size);
			}
		}
		
		return candidateSizes;
	}
	
	/**
	 * Orders by area, largest first, by returning a positive value when the first size is smaller.
	 */
	private static class SizeAreaComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Camera.Size size1, Camera.Size size2) {
			return compareByArea(size1, size2);
		}
		
		public int compareByArea(Camera.Size size1, Camera.Size size2) {
			// A null on either side reports the first argument as ordering before the second.
			if (size1 == null || size2 == null) {
				LOG.W("DefaultPhotoResolutionProvider", "compare() - Failed to campare.");
				return -1;
			}
			
			if (size1.height * size1.width < size2.height * size2.width) {
				return 1;
			} else if (size1.height * size1.width == size2.height * size2.width)
				return 0;
			
			return -1;
		}
	}	
}
