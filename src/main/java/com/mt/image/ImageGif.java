/*
 * Static facade that routes GIF decoding, GIF encoding and pixel operations to one shared native
 * JNI object. Reading returns a frame's pixels through an int buffer that is then copied into a
 * caller's Bitmap. Both save methods follow the same fixed sequence: SaveGifInit with the frame
 * count, one SaveGifAddFrame per frame in index order, then SaveGifFinish. Every method returns
 * true no matter what the native call did.
 */
package com.mt.image;

import android.graphics.Bitmap;

import com.image.gif.JNI;

import java.util.List;

public class ImageGif {
	/**
	 * Every static method goes through this one instance.
	 */
	private static JNI jni = new JNI();
	public static boolean ReadGifInfo(String path, int [] nImageInfo)
	{
		jni.ReadGifInfo(path, nImageInfo, 3);
		return true;
	}
	
	public static int ReadGifFrame(int nFrame, Bitmap bmp, int nWidth, int nHeigth)
	{
		// The buffer holds one int per pixel, so a 240x240 frame needs 57600 ints. The native call
		// fills it before it is copied into bmp.
		int []inImage = new int[nWidth*nHeigth];
		int nRet = jni.ReadGifFrame(inImage, nFrame);
		ImageProcess.ChangeBitmapData(bmp, inImage);
		return nRet;
	}
	public static boolean ReadGifRelease()
	{
		jni.ReadGifRelease();
		return true;
	}
	
	public static boolean SaveAsGif(String nPathName, String []nImageNameList, int nWidth, int nHeight, int nDelayCS) 
	{
		// The count given to SaveGifInit is the array length, which matches the number of frames
		// the loop adds.
		jni.SaveGifInit(nPathName, nImageNameList.length, nWidth, nHeight, nDelayCS);
		int mCount = nImageNameList.length;
		for (int i=0; i<mCount; i++)
		{
			Bitmap mBmp = ImageProcess.PreviewBigPic(nImageNameList[i], Bitmap.Config.RGB_565);
			int bmpBuf[] = ImageProcess.bitmap2IntARGB(mBmp);
			// Each bitmap is recycled right after conversion, so only one decoded image is kept at
			// a time.
			mBmp.recycle();
			jni.SaveGifAddFrame(bmpBuf, i);
		}
		jni.SaveGifFinish();
		return true;
	}
	
	public static boolean SaveBmp2Gif(String outPath, List<Bitmap> bmpList,int width, int height,int nDelay)
	{
		int mCount = bmpList.size();
		// Unlike SaveAsGif, these bitmaps are not recycled, so they stay owned by the caller.
		jni.SaveGifInit(outPath, mCount, width, height, nDelay);
		for (int nFrame = 0; nFrame < mCount;nFrame ++){
			Bitmap b = bmpList.get(nFrame);
			int []bmpBuf = ImageProcess.bitmap2IntARGB(b);
			jni.SaveGifAddFrame(bmpBuf, nFrame);
		}
		jni.SaveGifFinish();
		return true;
	}
	public static boolean AddFrame(int []bigData, byte []smallData, int offX ,int offY)
	{
		jni.EffectAdd(bigData, smallData, offX, offY);
		return true;
	}
	public static boolean Resample(int []inImage, int nInWidth, int nInHeight,
			byte[] outImage, int nOutWidth, int nOutHeight)
	{
		jni.Resample(inImage, nInWidth, nInHeight, outImage, nOutWidth, nOutHeight);
		return true;
	}
}
