/*
 * Holds request codes in a package-private enum.
 */
package com.htc.camera;

public class Global {

    
    /**
     * Request codes.
     */
    enum REQUEST_CODE{
    	INTENT_ALBUM_RESULT,
    	REQUEST_CODE_CROP_MSG,
    	SCENE_SELECTOR_RESULT,

    }

}
