/*
 * Lazily fetches and caches theme drawables from HtcCommonUtil for one context: a flat theme color
 * and the status bar and action bar textures. Each getter loads its drawable once and then returns
 * the cached object; resetResources clears the cache so the next calls load again.
 */
package com.htc.camera;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.htc.lib1.cc.util.HtcCommonUtil;

public class HtcThemeUIController
{
	private Context activity;
	private ColorDrawable mMultiplyColorDrawable = null;
	private Drawable mTextureDrawable;
	private Drawable mActionBarTextureDrawable = null;
	private int mColor;
	
	public HtcThemeUIController(Context activity)
	{
		this.activity = activity;
	}
	
	public void resetResources()
	{
		mMultiplyColorDrawable = null;
		mTextureDrawable = null;
		mActionBarTextureDrawable = null;
		mColor = 0;
	}
	public ColorDrawable getMultiplyThemeColorDrawable() {
		if (mMultiplyColorDrawable == null) {
			mColor = HtcCommonUtil.getCommonThemeColor(activity,
					8);
			mMultiplyColorDrawable = new ColorDrawable(mColor);
		}
		return mMultiplyColorDrawable;
	}
	

	public Drawable getStatusBarThemeTextureDrawable() {
		// A null texture is not remembered, so each later call asks HtcCommonUtil again.
		if (mTextureDrawable == null) {
			mTextureDrawable = HtcCommonUtil.getCommonThemeTexture(activity,
					0);
		}
		return mTextureDrawable;
	}

	public Drawable getAcionBarThemeTextureDrawable() {
		if (mActionBarTextureDrawable == null) {
			mActionBarTextureDrawable = HtcCommonUtil.getCommonThemeTexture(
					activity, 2);
		}
		return mActionBarTextureDrawable;
	}

}
