/*
 * Application-wide mutable static state: device info, output size limits, storage paths, the list
 * of bitmaps being shown and weak references to open activities. The static block at the end runs
 * after the field initializers and replaces both storage paths with ones under the real external
 * storage directory. releaseAll first recycles and clears the shown bitmaps, then finishes each
 * activity that is still alive.
 */
package com.mt.mtgif;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.mt.tools.MTDebug;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyData {
	public static String strPartner;
	public static String strSoftVersion;
	public static int nSoftVersionCode;
	
	public static Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;
	public static float nDensity;
	public static int nScreenW;
	public static int nScreenH;
	public static int mGifPicNum;
	public static String mSaveGifPath = "/MTGIF/";
	/**
	 * This "/sdcard" value is overwritten by the static block during class initialization.
	 */
	public static String strTempSDCardPath = "/sdcard"+mSaveGifPath +".temp";
	public static int MAX_SAVE_HEIGHT = 240;
	public static final int MAX_OUTPUT_WIDTH = 240;
	public static final int MAX_OUTPUT_HEIGHT = 240;
	public static final int MIN_OUTPUT_WIDTH = 160;
	public static final int MIN_OUTPUT_HEIGHT = 160;
	public static int SavePicID = 1;
	public static int[] selectPic;
	
	public static String curSelected;
	public static int PhotoPicNum;
	
	public static List<Bitmap> mBitmapListShow = new ArrayList<Bitmap>();
	public static boolean isRotate = false;
	/**
	 * Weak references keep this list from holding activities in memory. Entries whose context has
	 * been collected are skipped in releaseAll.
	 */
	public static List<WeakReference<Context>> mActivityList = new ArrayList<WeakReference<Context>>();
	
	public static void cleanListShow()
	{
		try
		{
			for (int i = 0; i < mBitmapListShow.size(); i++){
				// Null or already recycled entries are skipped, so a second call does not recycle
				// anything twice.
				if (mBitmapListShow.get(i) != null && !mBitmapListShow.get(i).isRecycled()){
					mBitmapListShow.get(i).recycle();
				}
			}
			mBitmapListShow.clear();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public static void releaseAll()
	{

		try
		{
			cleanListShow();
			WeakReference<Context> r = null;
			int length = mActivityList.size();
			for (int i = 0; i < length; ++i) {
				r = mActivityList.get(i);
				// The cast expects every live context to be an Activity. Any exception is caught
				// below and stops the remaining finishes. Entries are never removed from the list.
				if (r.get() != null) {
					((Activity) r.get()).finish();
				}
			}

		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
	
	}

	public static int bmpSrc = -1;
	public static int comePic = -1;

	// Resolve the save and temp paths against the actual external storage directory
	static {
		// For example, if the storage directory were /mnt/sdcard, the save path would become
		// /mnt/sdcard/MTGIF/ and the temp path /mnt/sdcard/MTGIF/.temp.
		mSaveGifPath = Environment.getExternalStorageDirectory() + "/MTGIF/";
		strTempSDCardPath = mSaveGifPath + ".temp";
	}

}
