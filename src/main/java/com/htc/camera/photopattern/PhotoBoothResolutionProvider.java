/*
 * Narrows the default photo resolution provider to one photo size mode. The list it offers is
 * filtered to that mode and then cut to its smallest entry by pixel count. The supported modes
 * contain just that mode. Only the front camera has a settings key, and contact photos are
 * refused. getMaxResolution picks candidates per size mode and caches the largest for the camera
 * type last asked.
 */
package com.htc.camera.photopattern;

import com.htc.camera.CameraType;
import com.htc.camera.DefaultPhotoResolutionProvider;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;
import com.htc.camera.Settings;

import java.util.ArrayList;
import java.util.List;

public class PhotoBoothResolutionProvider extends DefaultPhotoResolutionProvider {
    static {
        // Runs once at class load, before any instance can return this key from
        // getResolutionSettingsKey.
        Settings.addPrivateKey("pref_photobooth_resolution");
    }

    private static final PhotoSizeMode mDefaultMode = PhotoSizeMode.Wide;
    /**
     * Always replaced by the constructor's photoMode.
     */
    private PhotoSizeMode mCurrentMode = IPhotoBoothController.DEFAULTPATTERN.getPhotoSizeMode();
	/**
	 * Set by getResolutionList; it reads 1 until that method first runs.
	 */
	private int mNumofSupportedResolution = 1;
	/**
	 * Cache for getMaxResolution, valid only for the camera type stored inside it.
	 */
	private PatternResolution mMaximumResolutionSize = null;

    public PhotoBoothResolutionProvider(HTCCamera htccamera, PhotoSizeMode photoMode){
		super(htccamera);
        mCurrentMode = photoMode;
	}

	@Override
	public String getResolutionSettingsKey(CameraType type) {
	    String key = null;
	    switch (type) {
	    case Front:
	        key = "pref_photobooth_resolution";
	        break;
        default:
            LOG.E("PhotoBoothResolutionProvider", "getResolutionSettingsKey() - Unsupported camera type : " + type);
            break;
	    }
		return key;
	}

	@Override
	public Resolution getContactPhotoResolution(CameraType cameratype, ResolutionOptions option) {
	    // Always null: contact photos are not offered in this mode.
	    LOG.W("PhotoBoothResolutionProvider", "getContactPhotoResolution() - PhotoBooth did not support Contact photo");
		return null;
	}

	/**
	 * Keeps a resolution with its size mode and pixel count, so comparisons need no new
	 * multiplication; setResolution refreshes all three and needs a non-null Resolution.
	 */
	public static class PatternResolution{
        public void setResolution(Resolution ri) {
            this.resi = ri;
            this.sizeMode = ri.photoSizeMode;
            this.pixelSize = ri.getWidth() * ri.getHeight();
        }
        public PatternResolution(Resolution ri,CameraType type) {
            setResolution(ri);
            this.cameraType = type;
        }
        private Resolution resi;
        private PhotoSizeMode sizeMode;
        private int pixelSize;
        private CameraType cameraType;
    }

    public Resolution getMaxResolution(CameraType cameraType) {
        // Recomputes only when nothing is cached or the camera type differs; otherwise the cached
        // result is returned.
        if (mMaximumResolutionSize == null || !mMaximumResolutionSize.cameraType.equals(cameraType)) {
            List<Resolution> resolutionList = m_DefaultResolutions.get(cameraType);
            if(resolutionList == null || resolutionList.size() == 0){
                LOG.E("PhotoBoothResolutionProvider", "getMaxResolution - get default resolution fail");
                return null;
            }
            // Takes the narrowest resolution of each size mode, then keeps the one with the most pixels
            Resolution maxWideResolution = null;
            Resolution maxRegularResolution = null;
            Resolution maxResolution = null;
            for(Resolution resi : resolutionList){
                if(resi.photoSizeMode == PhotoSizeMode.Wide){
                    if(maxWideResolution==null)
                        maxWideResolution = resi;
                    else if(maxWideResolution.getWidth() > resi.getWidth())
                        maxWideResolution = resi;
                }else if (resi.photoSizeMode == PhotoSizeMode.Regular){
                    if(maxRegularResolution==null)
                        maxRegularResolution = resi;
                    else if(maxRegularResolution.getWidth() > resi.getWidth())
                        maxRegularResolution = resi;
                }else{
                    if(maxResolution==null)
                        maxResolution = resi;
                    else if(maxResolution.getWidth() > resi.getWidth())
                        maxResolution = resi;
                }
            }
            // Up to three candidates in the order Wide, Regular, other; entries with no match stay
            // null and are skipped below.
            List<Resolution > resolutions = new ArrayList<Resolution>();
            resolutions.add(maxWideResolution);
            resolutions.add(maxRegularResolution);
            resolutions.add(maxResolution);
            
            for(Resolution resi : resolutions){
                if(resi!=null){
                LOG.V("PhotoBoothResolutionProvider", "getMaximumResolution : W=" + resi.getWidth() + ", H=" + resi.getHeight());
                // The first non-null candidate for a new camera type creates the cache. Later
                // candidates replace it only with strictly more pixels. Example: Wide 1920x1080
                // (2,073,600) beats Regular 1600x1200 (1,920,000); on a tie the earlier candidate
                // stays.
                if(!(mMaximumResolutionSize != null && mMaximumResolutionSize.cameraType.equals(cameraType))){
                    mMaximumResolutionSize = new PatternResolution(resi,cameraType);
                }else{
					if ((resi.getWidth() * resi.getHeight()) > mMaximumResolutionSize.pixelSize)
						mMaximumResolutionSize.setResolution(resi);
                }
                } 
            }                
        }
        // The list was non-empty, so at least one candidate was non-null and the cache is set
        // here.
        return mMaximumResolutionSize.resi;
    }

	@Override
	public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions option) {
		 // The superclass list is filtered to entries whose size mode equals mCurrentMode.
		 List<Resolution> listTemp = super.getResolutionList(cameraType, option);
		 List<Resolution> list = new ArrayList<Resolution>();
		 for(Resolution resi:listTemp){
	         if(resi.photoSizeMode.equals(mCurrentMode)){
	             LOG.V("PhotoBoothResolutionProvider", "getResolutionList() - "+mCurrentMode+" resli:"+resi);
	             list.add(resi);
	         }
		 }
		 // If nothing matches the mode, the unfiltered list is used instead.
		 if (list.size() == 0) {
			list = listTemp;
		 }
         // Recorded before the list is cut to one entry, so it counts the matching resolutions,
         // not the length of the returned list.
         mNumofSupportedResolution = list.size();
		 if (list != null && list.size() > 1) {
			 List<Resolution> listFinal = new ArrayList<Resolution>();
            int smallest = 0;
            Resolution minResolution = null;
			for (Resolution resi : list) {
                int pixelSize = resi.getHeight() * resi.getWidth();
                // Zero marks "no minimum yet", so the first entry is taken. Example: 1280x720
                // (921,600) then 640x480 (307,200) keeps 640x480; on a tie the earlier entry
                // stays.
                if(pixelSize < smallest || smallest == 0){
                    smallest = pixelSize;
                    minResolution = resi;
                }
			 }
			 LOG.V("PhotoBoothResolutionProvider", "getResolutionList() - small Resolution " + minResolution);
			 listFinal.add(minResolution);
			 return listFinal;
		 }
		
		// Lists of zero or one entry are returned as they are.
		return list;
	}

	public int getNumofSupportedResolution() {
		return mNumofSupportedResolution;
	}

	@Override
	public List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType type, ResolutionOptions option) {
    	// Always a single entry, the current mode, whatever the camera type or options.
    	List<PhotoSizeMode> list = new ArrayList<PhotoSizeMode>();
        list.add(mCurrentMode);
		return list;
	}
}
