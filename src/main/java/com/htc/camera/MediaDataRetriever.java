/*
 * Reads Zoe metadata from one media file through an HtcZoeExtractor that is created on first use
 * and kept for later queries. Each Zoe query checks the released flag, calls
 * initializeZoeRetriever, then extracts values. Setup or extraction failures become null or false
 * rather than exceptions. release frees the extractor and ends the object's life; after it, calls
 * other than isReleased and release throw IllegalStateException, and finalize also calls release.
 */
package com.htc.camera;

import android.text.TextUtils;

import com.htc.camera.imaging.Size;
import com.htc.lib1.media.zoe.HtcZoeExtractor;

import java.util.HashMap;

public class MediaDataRetriever {

    /**
     * Created lazily by initializeZoeRetriever and set back to null when released or when its
     * setup fails.
     */
    private HtcZoeExtractor m_ZoeDataRetriever;
    /**
     * Once true it stays true; every public method except isReleased and release then throws
     * IllegalStateException.
     */
    private boolean m_IsReleased = false;
    private String m_FilePath;

    public MediaDataRetriever(String filePath) {
    	// An empty path is rejected the same way as a null one.
    	if(TextUtils.isEmpty(filePath)) {
    		LOG.E("MediaDataRetriever", "MediaDataRetriever() - path is null");
    		throw new IllegalArgumentException();
    	}
    	m_FilePath = filePath;
    }

    /*
	 * Destructor
	 */
    @Override
    public void finalize() throws Throwable {
    	// Repeating release is harmless: after a successful release the extractor is null, so only
    	// the flag is set again.
    	release();
    	super.finalize();
    }

    /*
     * Get file path
     */
    public String getFilePath() {
    	if(m_IsReleased) {
    		LOG.E("MediaDataRetriever", "getFilePath() - Already released");
    		throw new IllegalStateException();
    	}
    	return m_FilePath;
    }
    
    /*
     * Obtain Zoe photo size
     */
    public Size getZoePhotoSize() {
    	// Check state
    	Size size = null;
    	if(m_IsReleased) {
    		LOG.E("MediaDataRetriever", "getZoePhotoSize() - Already released");
    		throw new IllegalStateException();
    	}
        
        // If setup fails this returns null without throwing; any extraction error also yields null
        // rather than a partial size.
        if(this.initializeZoeRetriever()) {
            try {
                // Get width and height
                int width = m_ZoeDataRetriever.extractHtcMetadataAsInt("ZPTW");
                int height = m_ZoeDataRetriever.extractHtcMetadataAsInt("ZPTH");
                
                // Get size
                size = new Size(width, height);
            }
            catch(Exception e) {
                LOG.E("MediaDataRetriever", "getZoePhotoSize() - Extract failed", e);
                size = null;
            }
        }

        // Return result
        return size;
    }

    public byte[] getZoeCoverJpeg() {
    	//Check state
    	if(m_IsReleased) {
    		LOG.E("MediaDataRetriever", "getZoeCoverJpeg() - Already released");
    		throw new IllegalStateException();
    	}
    	byte[] jpegByteArray = null;
        if (this.initializeZoeRetriever()) {
			// The cover-index metadata picks which entry of the JPEG data is returned; if either
			// read throws, the result stays null.
			try {
			      // Get JPEG cover image
				int coverIndex = m_ZoeDataRetriever.extractHtcMetadataAsInt("ZCVR");
                jpegByteArray = m_ZoeDataRetriever.extractHtcDataByIndexAsByteArray("ZJPG", coverIndex);
			} 
			catch(Exception e) {
				LOG.E("MediaDataRetriever", "getZoeCoverJpeg() - Extract failed", e);
			}
		}

		// Return result
        return jpegByteArray;
    }
    
    /*
     * Initialize ZOE retriever
     */
    public boolean initializeZoeRetriever() {
    	// Check state
    	if(m_IsReleased) {
    		LOG.E("MediaDataRetriever", "initializeZoeRetriever() - Already released");
    		throw new IllegalStateException();
    	}

		// Prepare data retriever
		if(m_ZoeDataRetriever == null) {
			// Created only once, so later calls return true at once while the extractor exists.
			// After a failed setup the field is null again, and the next call tries from scratch.
			try {
				// Create data retriver
				m_ZoeDataRetriever = new HtcZoeExtractor();
				
				// Set data source
				HashMap<String,String> metaDataMap = new HashMap<String,String>();
				metaDataMap.put("htc-user","htc-zoe");
				m_ZoeDataRetriever.setDataSource(m_FilePath);

			}
            catch (Exception e) {
	    		LOG.E("MediaDataRetriever", "initializeZoeRetriever() - Zoe Retriever parse error, " + m_FilePath + " maybe not an Zoe video", e);
	    		
	    		// Release data retriever
	            if(m_ZoeDataRetriever != null) {
	            	// Releasing and clearing the partly set-up extractor keeps later calls from
	            	// using one whose data source was never set.
	            	m_ZoeDataRetriever.release();
	            	m_ZoeDataRetriever = null;
	            }
	            return false;
			}
		}
		return true;
    }

    /*
     * Is released
     */
    public boolean isReleased() {
    	return m_IsReleased;
    }
    
    /*
     * Whether is a Zoe video
     */
    public boolean isZoeVideo() {
    	// Check state
    	boolean isZoeVideo = false;
    	if(m_IsReleased) {
    		LOG.E("MediaDataRetriever", "isZoeVideo() - Already released");
    		throw new IllegalStateException();
    	}
    	if(this.initializeZoeRetriever()) {
    	    try {
    	    	// Any exception from the check counts as not a Zoe video.
    	    	isZoeVideo = m_ZoeDataRetriever.isZoe();
    	    }
    	    catch(Exception e) {
    	    	LOG.E("MediaDataRetriever", "isZoeVideo() - Check failed", e);
    	    }
    	}

		// Return result
		return isZoeVideo;
    }
    
    /*
     * Release
     */
    public void release() {
    	// Release data retriever
    	if(m_ZoeDataRetriever != null) {
    		try {
    			m_ZoeDataRetriever.release();
    			// Cleared only after release succeeds; if release throws, the field keeps the
    			// extractor but the object is still marked released.
    			m_ZoeDataRetriever = null;
    		}
    		catch(Exception e) {
    			LOG.E("MediaDataRetriever", "release() - Cannot release zoe data retriever", e);
    		}
    	}
    	
    	// Take note
    	m_IsReleased = true;
    }
}
