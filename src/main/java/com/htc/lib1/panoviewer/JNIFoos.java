/*
 * Java bridge to a native panorama-photo library, loaded once when the class is initialised. Each
 * call except onCommand takes a FileDescriptor and returns an int, and several fill
 * caller-supplied arrays.
 */
package com.htc.lib1.panoviewer;

import android.graphics.Bitmap;

import java.io.FileDescriptor;

public class JNIFoos {
	public JNIFoos() {};
	//SET FILE DESCRIPTOR
	public native int setFd(FileDescriptor fd);
	
	//GET ROI RECT
	public native int getRoiRect(FileDescriptor fd, int[] roiRect);
	
	//GET THUMBNAIL
	public native int getThumb(FileDescriptor fd, int targetWidth, int targetHeight,Bitmap bitmap, int[] outInfo);
	
	//CHECK PANORAMA PHOTO
	public native int checkPano(FileDescriptor fd);
	
	public native void onCommand(int cmd, int value, int length);
	
	public native int getXmpInfo(FileDescriptor fd, int[] outInfo);
	
	static {
		// Runs once, when the class is first initialised, so any native method called afterwards
		// can find the library.
		System.loadLibrary("bv_panodata_hdk_v6");
	}
}
