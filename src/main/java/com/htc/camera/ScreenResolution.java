package com.htc.camera;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.htc.camera.rotate.UIRotation;

public enum ScreenResolution
{
	/** Wide Quad HD, 2560×1440 */
	WQHD(2560, 1440),
	/** Full HD, 1920×1080 */
	FHD(1920, 1080),
	/** Wide Extended Graphic Array, 1280×752 */
	WXGA(1280, 752),
	/** High Definition, 1280×720 */
	HD(1280, 720),
	/** Wide Super Video Graphics Array, 1024×600 */
	WSVGA(1024, 600),
	/** Quarter High Definition, 960×540 */
	QHD(960, 540),
	/** Full Wide Video Graphics Array, 854×480 */
	FWVGA(854, 480),
	/** Wide Video Graphics Array, 800×480 */
	WVGA(800, 480),
	/** Half Video Graphics Array, 480×320 */
	HVGA(480, 320),
	/** Wide Quarter video Graphics Array, 400×240 */
	WQVGA(400, 240),
	/** Quarter Video Graphics Array, 320×240 */
	QVGA(320, 240);

	/** Current screen resolution */
	public static final ScreenResolution CURRENT;

	/**
	 * Runs on first use of the enum, after every constant is built. It needs
	 * CameraApplication.current() to be available, and it picks the constant whose longer and
	 * shorter sides match the real display; an unmatched display falls back to HD.
	 */
	static
	{
		// Get real size
		Context context = CameraApplication.current();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getRealMetrics(displayMetrics);

		// Use the longer side as width
		int width;
		int height;
		// The longer side becomes the width, so a portrait 1080x1920 screen matches FHD.
		if (displayMetrics.widthPixels < displayMetrics.heightPixels)
		{
			width = displayMetrics.heightPixels;
			height = displayMetrics.widthPixels;
		}
		else
		{
			width = displayMetrics.widthPixels;
			height = displayMetrics.heightPixels;
		}

		LOG.V("ScreenResolution", "Screen size : ", width, " x ", height);

		// Try to match resolution
		ScreenResolution resolution = null;
		for (ScreenResolution value : ScreenResolution.values())
		{
			if (value.actualWidth == width && value.actualHeight == height)
			{
				resolution = value;
				LOG.V("ScreenResolution", "Screen resolution : ", resolution);
				break;
			}
		}

		// Set current
		if (resolution != null)
		{
			CURRENT = resolution;
		}
		else
		{
			LOG.E("ScreenResolution", "Unknown screen resolution, set HD as screen resolution");
			CURRENT = HD;
		}
	}

	/** Actual width in pixel, the longer side of the screen */
	public final int actualWidth;
	/** Actual height in pixel, the shorter side of the screen */
	public final int actualHeight;
	/** Screen diagonal length in pixel, excluding navigation bar */
	public final float diagonalLength;
	/** Actual screen diagonal length in pixel */
	public final float actualDiagonalLength;
	/** Screen width excluding navigation bar */
	public final int width;
	/** Screen height */
	public final int height;
	/** Whether this resolution has a navigation bar */
	public final boolean hasNavigationBar;

	/** Aspect ratio */
	public final AspectRatio aspectRatio;
	/** Size of navigation bar */
	public final int navigationBarHeight;
	/** Height of status bar */
	public final int statusBarHeight;

	/**
	 * Each constant reads system resources while the enum class is initialized. The navigation bar
	 * dimension name depends on the screen rotation at that moment, and the result is fixed for
	 * the life of the process.
	 */
	private ScreenResolution(int width, int height)
	{
		Context context = CameraApplication.current();
		Resources resources = context.getResources();

		int navigationBarHeight = 0;

		if (FeatureConfig.hasSystemBar())
		{
			boolean landscape = UIRotation.SCREEN_ROTATION.isLandscape();
			String dimenName = landscape ? "navigation_bar_width" : "navigation_bar_height";

			int barHeightId = resources.getIdentifier(dimenName, "dimen", "android");
			navigationBarHeight = resources.getDimensionPixelSize(barHeightId);
		}

		this.navigationBarHeight = navigationBarHeight;

		this.actualWidth = width;
		this.actualHeight = height;
		this.actualDiagonalLength = (float)Math.sqrt(actualWidth * actualWidth + actualHeight * actualHeight);

		int statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen",
		        "android"));
		this.statusBarHeight = statusBarHeight;

		// Screen width minus navigation bar width if have
		if (navigationBarHeight <= 0)
		{
			this.hasNavigationBar = false;

			this.width = width;
			this.height = height;
		}
		else
		{
			this.hasNavigationBar = true;

			// The bar is subtracted from the long side only. For example, FHD with a 126 pixel bar
			// gives width 1794 and height 1080.
			this.width = width - navigationBarHeight;
			this.height = height;
		}
		this.diagonalLength = (float)Math.sqrt(this.width * this.width + this.height * this.height);

		// Aspect ratio
		this.aspectRatio = AspectRatio.getAspectRatio(width, height);
	}
}
