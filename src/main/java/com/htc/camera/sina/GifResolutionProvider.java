/*
 * Supplies the photo resolutions used in GIF mode, based on the screen aspect ratio. A static
 * block picks GIF_MODE_RESOLUTION, seeds m_GifResolutions with one default resolution for that
 * ratio and registers a private settings key. getResolutionList keeps the camera sizes that share
 * the aspect ratio of a seeded entry, replaces each entry with the nearest such size and stores
 * the result back in the static list. getResolution then takes the first entry, and only the Wide
 * size mode is reported.
 */
package com.htc.camera.sina;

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

final class GifResolutionProvider extends DefaultPhotoResolutionProvider {
	private static List<Resolution> m_GifResolutions;
	public static Resolution GIF_MODE_RESOLUTION = null;
	
	static {
		m_GifResolutions = new ArrayList<Resolution>();
	    // Only 16:9, 5:3 and 3:2 screens get a value; for any other ratio GIF_MODE_RESOLUTION
	    // stays null.
	    if (DisplayDevice.SCREEN_RATIO == AspectRatio.Ratio_16x9) {
	        GIF_MODE_RESOLUTION = Resolution.SINA_CAMERA_GIF_16_9_320x184;
	    } 
	    else if (DisplayDevice.SCREEN_RATIO == AspectRatio.Ratio_5x3) {
	        GIF_MODE_RESOLUTION = Resolution.SINA_CAMERA_GIF_5_3_320x192;
	    } 
	    else if (DisplayDevice.SCREEN_RATIO == AspectRatio.Ratio_3x2) { 
	        GIF_MODE_RESOLUTION = Resolution.SINA_CAMERA_GIF_3_2_320x208;
	    } 
	    initializeDefaultResolutions();
	       
		// Registered as private under the same key that getResolutionSettingsKey returns for the
		// main camera.
		Settings.addPrivateKey("pref_gif_resolution");
	}
	
	GifResolutionProvider(HTCCamera cameraActivity) {
		super(cameraActivity);
	}

	@Override
	public String getResolutionSettingsKey(CameraType cameraType) {   
		String key = null;
		// Only the main camera has a settings key; other types log an error and get null.
		switch(cameraType){
	        case Main: { 
	        	key = "pref_gif_resolution"; 
	        	break;
	        } 
	        default: {
	            LOG.E("GifResolutionProvider", "getResolutionSettingsKey() - Unsupported camera type : " + cameraType);
	            break;
	        }
	    }
		return key;
	}

	@Override
	public Resolution getContactPhotoResolution(CameraType cameraType, ResolutionOptions options) {
		LOG.W("GifResolutionProvider", "getContactPhotoResolution() - Gif mode did not support Contact photo");
		return null;
	}

	@Override
	public Resolution getResolution(CameraType cameraType, List<Resolution> resolutions,
									Resolution defaultResolution, ResolutionOptions options) {
		Resolution resolution = null;
		// The first list entry is returned as is; a null or empty list gives null, and
		// defaultResolution and options are not used.
		if (resolutions == null) {
			LOG.E("GifResolutionProvider", "getResolution() - No resolution list specified");
		}
		else if(resolutions.size() == 0){
			LOG.E("GifResolutionProvider", "getResolution() - Empty resolution list");
		}
		else{
			resolution = resolutions.get(0);
		}
		return resolution;
	}
	
	
	@Override
	public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions options) {
		List<Camera.Size> supportedPictueSizesList = new ArrayList<Camera.Size>();
		List<Camera.Size> allPictureSizes = cameraActivity.getCameraThread().getCameraController().getSupportedPictureSizes();
    	// An empty camera size list returns null without touching the stored resolutions.
    	if (allPictureSizes.size() == 0) {
    		LOG.E("GifResolutionProvider", "getResolutionList("+ cameraType +") - Empty picture size list");
    		return null;
    	}else{
    		// Collects every camera size whose aspect ratio equals that of a stored entry, e.g. on
    		// a 16:9 screen those matching the seed 1920x1088.
    		for(int i=m_GifResolutions.size()-1 ; i >=0 ; --i) { 
    			AspectRatio aspectRatio = AspectRatio.getAspectRatio(m_GifResolutions.get(i));
    			List<Camera.Size> supportedPictureSizes = new ArrayList<Camera.Size>();
    			for(int j = 0 ; j < allPictureSizes.size() ; ++ j) {
    				Camera.Size  tempSize = allPictureSizes.get(j);
    				if(AspectRatio.getAspectRatio(tempSize).equals(aspectRatio)){  
						supportedPictureSizes.add(tempSize);
						LOG.V("GifResolutionProvider", "getResolutionList - support res :" + tempSize.width + "x" + tempSize.height);
    				}
    			} 
    			supportedPictueSizesList.addAll(supportedPictureSizes);
    		} 
    		List<Resolution> selectedNearistResolution = new ArrayList<Resolution>();
    		for(Resolution element : m_GifResolutions){
    			Size desiredSize = new Size(element.getWidth(),element.getHeight());
    			// For each entry the nearest of the collected sizes becomes a Large photo
    			// resolution that keeps the entry's photoSizeMode.
    			Camera.Size  nearestSize = ImageUtility.findNearestSize(desiredSize.width, desiredSize.height,supportedPictueSizesList,false);   
    			LOG.V("GifResolutionProvider", "getResolutionList - get nearist driver supportted resolution: " +desiredSize.width + "x" + desiredSize.height + ", nearist res =" + nearestSize.width + "x" + nearestSize.height);
    			selectedNearistResolution.add(new Resolution(cameraActivity, nearestSize.width, nearestSize.height, CameraMode.Photo, element.photoSizeMode, Resolution.Category.Large));		
    		} 
    		// The static list is overwritten, so a later call matches against the sizes chosen
    		// here instead of the seeds.
    		m_GifResolutions = selectedNearistResolution;	 
    	    return m_GifResolutions;				
    	} 
	}

	@Override
	public List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType cameraType, ResolutionOptions options) {
		ArrayList<PhotoSizeMode> sizeModes = new ArrayList<PhotoSizeMode>();
		sizeModes.add(PhotoSizeMode.Wide);
		return sizeModes;
	}
	
	private static void initializeDefaultResolutions() {
	    // 16:9 and every ratio other than 5:3, including 3:2, seed 1920x1088; 5:3 seeds 1280x768.
	    switch (DisplayDevice.SCREEN_RATIO) {
	        case Ratio_16x9: {
	        	m_GifResolutions.add(new Resolution(Resolution.PHOTO_16_9_1920x1088, Resolution.Category.Large));
	            break;
	        } 
	        case Ratio_5x3: { 				   
	        	m_GifResolutions.add(new Resolution(Resolution.PHOTO_5_3_1280x768, Resolution.Category.Large));
	            break;
	        } 
	        default: {
	        	m_GifResolutions.add(new Resolution(Resolution.PHOTO_16_9_1920x1088, Resolution.Category.Large));
	            break;
	        }
	    } 
	}
}
