package com.mt.gifencoder;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.mt.image.ImageGif;
import com.mt.image.ImageProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Export GIF by numbers of picture file.
 */
public class MTGIFEncoder {

	/** return value 'NO ERROR' */
	public static final long NO_ERROR  = 0;
	/** return value 'ERROR'*/
	public static final long ERROR = -1;
	/** Bundle data key: width */
	public static final String BUNDLEKEY_WIDTH     = "Width";
	/** Bundle data key: height */
	public static final String BUNDLEKEY_HEIGHT    = "Height";
	/** Bundle data key: timeDelay */
	public static final String BUNDLEKEY_TIMEDELAY = "TimeDelay";
	
	/** Limit of width to read in bitmap */
	private static final int	MAX_OUTPUT_WIDTH  = 600;
	/** Limit of height to read in bitmap */
	private static final int	MAX_OUTPUT_HEIGHT = 600;
	
	/** Image width */
	private static int mWidth     = 400;
	/** Image height */
	private static int mHeight    = 400;
	/** Time delay of gif */
	private static int mTimeDelay = 100;
	
	/***
	 * Convert bmps to a gif image 
	 * @param listOfImages A string list of pictures for encoding (path+filename)
	 * @param gifPath The final name of the gif file (path+filename)
	 * @param options GIF Parameters (Width, Height, TimeDelay)
	 * @return Return Code
	 */
	public static long GIFEncoder(ArrayList<String> listOfImages, String gifPath, Bundle options) {
		// read parameters if it is not null 
		if (options != null ) {
			// Bundle.getInt returns 0 for a missing key, so a missing key sets 0, not the 400/100
			// defaults. These values are static and carry over to later calls made with null
			// options.
			mWidth     = options.getInt(BUNDLEKEY_WIDTH);
			mHeight    = options.getInt(BUNDLEKEY_HEIGHT);
			mTimeDelay = options.getInt(BUNDLEKEY_TIMEDELAY);
		}
		
		// read bmp from picture path
		List<Bitmap> bmplist = getBitmapListFromPath(listOfImages);
		// ERROR is returned only for a null path list.
		if (bmplist == null)
			return ERROR;
		
		// write a gif file
		try {
			// Output size comes from the first fitted bitmap, not directly from mWidth/mHeight.
			ImageGif.SaveBmp2Gif(gifPath, bmplist, bmplist.get(0).getWidth(),
					bmplist.get(0).getHeight(), mTimeDelay);
		} catch (Exception e) {
			return ERROR;
		}
		return NO_ERROR;
	}

	/***
	 * Read image pixel map list from files
	 * @param listOfImages A string list of pictures for encoding (path+filename)
	 * @return More then one image pixel map
	 */
	private static List<Bitmap> getBitmapListFromPath(ArrayList<String> listOfImages) {
		// Files that fail to load are dropped, so the result may hold fewer bitmaps than paths, or
		// none.
		List<Bitmap> bitmaplist = null;
		if (listOfImages != null) {
			bitmaplist = new ArrayList<Bitmap>();
			for (int i = 0; i < listOfImages.size(); i++) {
				try {
					// Decodes within 600x600 first, then fits the result to mWidth x mHeight.
					Bitmap bmp = ImageProcess.PreviewBigPic(listOfImages.get(i),
							MAX_OUTPUT_WIDTH, MAX_OUTPUT_HEIGHT,
							Bitmap.Config.ARGB_8888);
					bmp = ImageProcess.FittingWindow(bmp, mWidth, mHeight,
							true);
					bitmaplist.add(bmp);
				} catch (Exception e) {
				}
			}
		}
		return bitmaplist;
	}
}
