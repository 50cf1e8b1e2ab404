/*
 * Event argument that records which driver callback fired: shutter, picture taken, postview or
 * error.
 */
package com.htc.camera;

import com.htc.camera.base.EventArgs;

public class DriverCallBackEventArgs extends EventArgs{
	
	public enum DriverCallBackType{
		onShutter,
		onPictureTaken,
		onPostView,
		onError,
	};
	
	public DriverCallBackType mType;
		
	public DriverCallBackEventArgs(DriverCallBackType type){
		mType = type;
	}
}
