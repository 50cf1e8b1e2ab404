/*
 * Contract for a photo lab UI component: shared properties for whether it is enabled, whether
 * storage is low and its support state, which is UNKNOWN until set, plus a launch call that takes
 * a caller code and returns a boolean.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.SupportState;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

public interface IPhotoLabUI extends IComponent {
	public static final PropertyKey<Boolean> PROPERTY_IS_PHOTO_LAB_ENABLED = new PropertyKey<Boolean>(
			"IsPhotoLabEnabled", Boolean.class, IPhotoLabUI.class, false);
	public static final PropertyKey<Boolean> PROPERTY_IS_LOW_STORAGE = new PropertyKey<Boolean>(
			"IsLowStorage", Boolean.class, IPhotoLabUI.class, false);
	public static final PropertyKey<SupportState> PROPERTY_PHOTO_LAB_SUPPORT_STATE = new PropertyKey<SupportState>(
			"PhotoLabSupportState", SupportState.class, IPhotoLabUI.class, SupportState.UNKNOWN);

	boolean launchPhotoLab(int callerFrom);
}
