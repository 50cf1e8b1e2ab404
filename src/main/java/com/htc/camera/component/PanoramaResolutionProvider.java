package com.htc.camera.component;

import android.hardware.Camera;

import com.htc.camera.AspectRatio;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.DefaultPhotoResolutionProvider;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;
import com.htc.camera.Settings;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;

import java.util.ArrayList;
import java.util.List;

final class PanoramaResolutionProvider extends DefaultPhotoResolutionProvider
{
	private static final String TAG = "PanoramaResolutionProvider";
	
	/**
	 * Shared by all instances; starts with one resolution chosen from the screen ratio and is
	 * replaced by each successful getResolutionList call.
	 */
	private static List<Resolution> m_PanoramaResolutions = new ArrayList<Resolution>();
	
	static
	{
		initializeDefaultResolutions();
		
		// Add non-user setting
		Settings.addPrivateKey("pref_panorama_resolution");
	}
	
	PanoramaResolutionProvider(HTCCamera cameraActivity) {
		super(cameraActivity);
	}
	
	/**
	 * Get the settings key for storing/reading resolution.
	 * @param cameraType - The camera type.
	 * @return Settings key, or null if failed.
	 */
	@Override
	public String getResolutionSettingsKey(CameraType cameraType) 
	{
		String key = null;
		
		switch (cameraType)
		{
			case Main:
				// Only the main camera has a panorama resolution key; any other type logs and
				// returns null.
				key = "pref_panorama_resolution";
				break;
			
			default:
				LOG.E(TAG, "getResolutionSettingsKey() - Unsupported camera type : " + cameraType);
				break;
		}
		
		return key;
	}

	
	/**
	 * Get automatic selected contact photo resolution.
	 * @param cameraType - Camera type.
	 * @return Always null, since panorama does not support contact photo.
	 */
	@Override
	public Resolution getContactPhotoResolution(CameraType cameraType, ResolutionOptions options) 
	{
		LOG.W(TAG, "getContactPhotoResolution() - Panorama did not support Contact photo");
		return null;
	}

	
	/**
	 * Get the current resolution from the specified resolution list.
	 * @param cameraType - The camera type.
	 * @param list - The resolution list.
	 * @param defaultResolution - The default resolution.
	 * @return Work resolution, or null if failed.
	 */
	@Override
	public Resolution getResolution(CameraType cameraType, List<Resolution> list, Resolution defaultResolution, ResolutionOptions options) 
	{
		Resolution resolution = null;
		
		if (list == null)
		{
			LOG.E(TAG, "getResolution() - No resolution list specified");
		}
		else if (list.size() == 0)
		{
			LOG.E(TAG, "getResolution() - Empty resolution list");
		}
		else
		{
			// Always takes the first entry; the default resolution and the options are ignored.
			resolution = list.get(0);
		}
		return resolution;
		
	}
	
	/**
	 * Get work resolution list of the specified camera type
	 * @param cameraType - The camera type.
	 * @return The work resolutions, or null if no available resolution.
	 */
	@Override
	public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions options) 
	{		
		List<Resolution> resultList = null;
		List<Camera.Size> nearistSize = new ArrayList<Camera.Size>();
		// Returns null when no camera controller exists yet, and also when the driver reports no
		// picture sizes.
		if (cameraActivity.getCameraThread().getCameraController() == null)
		{
			LOG.E(TAG, "getResolutionList - Camera controller not exist, return null");
		}
		else
		{			
			List<Camera.Size> supportedSize = cameraActivity.getCameraThread().getCameraController().getSupportedPictureSizes();
			if (supportedSize.size() == 0)
			{
				LOG.E(TAG, "getResolutionList(" + cameraType + ") - Empty picture size list");
			}
			else
			{			
				// Find the AspectRatio of UI
				for (int i = m_PanoramaResolutions.size() - 1; i >= 0; i--)
				{
					AspectRatio uiAspectRatio = AspectRatio.getAspectRatio(m_PanoramaResolutions.get(i));					
					List<Camera.Size> driverAspRatioSize = new ArrayList<Camera.Size>();
					for (int j = 0; j < supportedSize.size();j++)
					{
						Camera.Size driverSize = supportedSize.get(j);
						if (AspectRatio.getAspectRatio(driverSize).equals(uiAspectRatio))
						{
							driverAspRatioSize.add(driverSize);
							LOG.V(TAG, "getResolutionList - support res :" +driverSize.width+"x"+driverSize.height);
						}
					}
					nearistSize.addAll(driverAspRatioSize);
				}
				
				resultList = new ArrayList<Resolution>();
				// compare nearist w/h with UI resolution				
				for (Resolution res: m_PanoramaResolutions)
				{
					Size uiSize = new Size (res.getWidth(), res.getHeight());
					AspectRatio uiAsp = AspectRatio.getAspectRatio(uiSize);
					// If no driver size shares a UI aspect ratio, the pool is empty; the result of
					// findNearestSize is then used without a null check.
					Camera.Size nearistSize2 = ImageUtility.findNearestSize(uiSize.width, uiSize.height, nearistSize,false);
					LOG.V(TAG, "getResolutionList - get nearist driver supportted resolution: "+ uiSize.width +"x"+ uiSize.height +", nearist res ="+ nearistSize2.width +"x"+ nearistSize2.height);
					// Each entry keeps the photo size mode of its UI resolution but takes the
					// width and height of the nearest driver size, e.g. 2048x1152 may become
					// whatever 16:9 size the driver offers.
					resultList.add(new Resolution(cameraActivity, nearistSize2.width, nearistSize2.height, CameraMode.Photo, res.photoSizeMode, Resolution.Category.Large));					
				}
				
				// Replaces the shared static list, so later calls, and every instance, match
				// against the driver-adjusted sizes rather than the display-based defaults.
				m_PanoramaResolutions = resultList;
			}
		}
		return resultList;
	}
	
	
	/**
	 * Get supported photo size modes.
	 * @param cameraType - The camera type.
	 * @param options - The resolution options.
	 * @return The supported photo size modes.
	 */
	@Override
	public List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType cameraType, ResolutionOptions options)
	{
		// Panorama offers only the Wide photo size mode.
		ArrayList<PhotoSizeMode> modes = new ArrayList<PhotoSizeMode>();
        modes.add(PhotoSizeMode.Wide);
        return modes;
	}
	
	/**
	 * Initialize default photo resolutions.
	 */
	private static void initializeDefaultResolutions()
	{		
		// A 5:3 screen gets 2048x1216; any other screen ratio falls back to 2048x1152.
		switch (DisplayDevice.SCREEN_RATIO)
		{
			case Ratio_5x3:
				m_PanoramaResolutions.add(new Resolution(Resolution.PHOTO_5_3_2048x1216, Resolution.Category.Large));
				break;
				
			default:
				m_PanoramaResolutions.add(new Resolution(Resolution.PHOTO_16_9_2048x1152, Resolution.Category.Large));
				break;
		}
	}
}
