/*
 * Static helpers that change a view's current layout params in place and hand them back to the
 * view, dim or restore an ImageView along with its enabled state, and build a Typeface from a
 * style resource.
 */
package com.htc.camera;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Helpers that change the size and margins of views.
 */
public final class ViewUtil
{
	/**
	 * 0x66 is 102 of 255, about 40 percent image opacity.
	 */
	private static final int DISABLED_IMAGE_ALPHA = 0x66;

	private ViewUtil()
	{
	}

	public static void setWidth(View view, int width)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		// Reassigning the params is what requests a new layout; changing the field alone would
		// not.
		view.setLayoutParams(params);
	}

	public static void setHeight(View view, int height)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	public static void setSize(View view, int width, int height)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	public static void setMargin(View view, int left, int top, int right, int bottom)
	{
		// The cast needs the parent to supply MarginLayoutParams; otherwise it throws
		// ClassCastException.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}

	public static void enableImageView(ImageView view)
	{
		view.setEnabled(true);
		view.setImageAlpha(0xFF);
	}

	public static void disableImageView(ImageView view)
	{
		view.setEnabled(false);
		view.setImageAlpha(DISABLED_IMAGE_ALPHA);
	}

	/**
	 * Typeface named by the fontFamily and textStyle of a text style.
	 */
	public static Typeface getTypefaceFromStyle(int styleId)
	{
		TypedArray a = CameraApplication.current().obtainStyledAttributes(styleId, new int[]{ android.R.attr.textStyle, android.R.attr.fontFamily });
		try
		{
			// Index 1 is fontFamily and index 0 is textStyle, matching the attribute array; a
			// missing family gives null and so the default family.
			return Typeface.create(a.getString(1), a.getInt(0, Typeface.NORMAL));
		}
		finally
		{
			a.recycle();
		}
	}
}
