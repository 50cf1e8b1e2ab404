/*
 * Contract for the RAW photo controller component: an enabled property that defaults to false,
 * plus enter and exit calls that take mode flags and return a boolean.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

public interface IRawPhotoController extends IComponent {
	
    public final static PropertyKey<Boolean> PROPERTY_IS_RAW_PHOTO_ENABLED = new PropertyKey<Boolean>(
            "IsRawPhotoEnabled", Boolean.class, IRawPhotoController.class, false);
	
    public boolean enter(int flags);
    
    public boolean exit(int flags);
}
