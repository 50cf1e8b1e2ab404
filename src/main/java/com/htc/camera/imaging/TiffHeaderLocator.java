package com.htc.camera.imaging;

import com.htc.camera.Reference;

public final class TiffHeaderLocator {
	
    public static boolean findTiffHeader(byte[] jpegData, Reference<Integer> tiffStartPosition, Reference<Boolean> tiffBigEndian) {
    	return findTiffHeader(jpegData, 0, tiffStartPosition, tiffBigEndian);
    }
		
    public static boolean findTiffHeader(byte[] jpegData, int startPosition, Reference<Integer> tiffStartPosition, Reference<Boolean> tiffBigEndian) {
    	if (tiffStartPosition != null) {
    		tiffStartPosition.target = null;
    	}
    	
    	if (tiffBigEndian != null) {
    		tiffBigEndian.target = null;
    	}
 
        // Find TIFF_HEADER
        int i = startPosition;
        int iLimit = jpegData.length - 3;
        while (i < iLimit) {
        	// Search for "MM" or "II"
        	byte byteMI = jpegData[i];
            if (byteMI != 'M' && byteMI != 'I') {
            	i++;
            	continue;
            }
            
        	if (jpegData[i + 1] != byteMI) {
        		i++;
        		continue;
        	}
        	
            // Valid "MM" or "II" is found
            boolean isLITTLE_ENDIAN = (byteMI == 'I' ? true : false);

            if (isLITTLE_ENDIAN) {
	            // Check for ('*', 'NUL')
        		if (jpegData[i + 2] == '*' && jpegData[i + 3] == '\u0000') {
		    		if (tiffStartPosition != null) {
		    			tiffStartPosition.target = i;
		    		}
		    		
		    		if (tiffBigEndian != null) {
		    			tiffBigEndian.target = true;
		    		}
		    		
		    		return true;
        		}
        		
            } else {
	            // Check for ('NUL', '*')
        		if (jpegData[i + 2] == '\u0000' && jpegData[i + 3] == '*') { 	    		
		    		if (tiffStartPosition != null) {
		    			tiffStartPosition.target = i;
		    		}
		    		
		    		if (tiffBigEndian != null) {
		    			tiffBigEndian.target = false;
		    		}
		    		
		    		return true;
        		}
        	}
        	
        	i++;
        }
        
        return false;
    }

}
