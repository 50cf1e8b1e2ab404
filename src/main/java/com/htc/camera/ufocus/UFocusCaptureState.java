/*
 * Lists the uFocus capture stages: unavailable, ready, review, processing, aborting, and capture
 * steps for up to three photos.
 */
package com.htc.camera.ufocus;

public enum UFocusCaptureState
{
    UNAVAILABLE, 
    
    READY, 
    
    REVIEW,
    
    PROCESSING, 
    
    ABORTING, 
        

    CAPTURING_1ST_PHOTO,
        
    CAPTURED_1ST_PHOTO,
    
    CAPTURING_2ND_PHOTO,
    
    CAPTURED_2ND_PHOTO,
       
    CAPTURING_3RD_PHOTO,
        
    CAPTURED_3RD_PHOTO,
}
