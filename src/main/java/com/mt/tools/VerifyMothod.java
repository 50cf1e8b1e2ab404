/*
 * Thin wrappers over Android APIs for activity transitions, multitouch pointer coordinates, EXIF
 * orientation, WebView zoom and Camera parameters, with API-level checks done by parsing
 * Build.VERSION.SDK. Each method is static and keeps no state; callers pass in the Activity,
 * MotionEvent, WebSettings or Camera.Parameters to act on.
 */
package com.mt.tools;

import android.app.Activity;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebSettings;

import com.htc.lib1.useragree.R;

import java.io.IOException;
import java.util.List;

public class VerifyMothod {
	public static void doInAnimation(Activity mActivity) {
		mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	public static void doOutAnimation(Activity mActivity) {
		mActivity.overridePendingTransition(R.layout.action_dropdown, R.layout.action_itemview);
	}
	
	public static int getPointer(MotionEvent ev) {
		int nPointer = ev.getPointerCount();

		return nPointer;
	}
	
	/**
	 * The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
	 */
	public static int getX(MotionEvent ev, int i) {
		return (int)ev.getX(i);
	}
	
	public static int getY(MotionEvent ev, int i) {
		return (int)ev.getY(i);
	}
	
	/**
	 * Returns "0" below API level 5 or when the file cannot be opened. Otherwise it returns the
	 * tag value, which can be null when the image has no orientation tag.
	 */
	public static String getAttri(String strPath) {
		String strAttri = "0";
		if(Integer.valueOf(Build.VERSION.SDK).intValue() < 5) {
		} else {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(strPath);
			} catch (IOException e) {
				MTDebug.PrintError(e);
			}
			if (exif != null) {
				strAttri = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			}
		}

		return strAttri;
	}
	
	public static void setDefaultZoom(WebSettings mWebSetting) {
		if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) { 
			mWebSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
	}

	public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters parameters) {
		List<Camera.Size> list = parameters.getSupportedPreviewSizes();
		return list;
	}
	
	/**
	 * Changes only this Parameters object; the setting takes effect once it is passed to
	 * Camera.setParameters.
	 */
	public static void setFlashMode(Camera.Parameters parameters, boolean bool) {
		if (bool) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		} else {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
	}
	public static void setFocusMode(Camera.Parameters parameters, String mode) {
		parameters.setFocusMode(mode);
	}
	
	  /**
	   * Infers a front camera from the count alone: two or more cameras give true, and one gives
	   * false.
	   */
	  public static boolean isHaveFrontCamera() {
		  boolean flag = false;
		  int cameraCount = Camera.getNumberOfCameras();
		  MTDebug.Print("TEMP", "______-isHaveFrontCamera cameraCount=" + cameraCount);
		  if (cameraCount > 1) {
			  flag = true;
		  }
		  return flag;
	  }
	  
	  public static Camera OpenCamera(int nNumCamera) {
		  Camera comeraa = Camera.open(nNumCamera);
		  return comeraa;
	  }
	  
		/**
		 * Unlike getAttri, an unreadable file gives null rather than "0", and no API-level check
		 * is made.
		 */
		public static String getJpgOrit(String picPath) {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(picPath);
			} catch (IOException e) {
				MTDebug.PrintError(e);
			}
			String orti = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
			return orti;
		}
}
