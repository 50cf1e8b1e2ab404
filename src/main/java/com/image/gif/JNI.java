/*
 * Declares native entry points that take pixel arrays, masks and dimensions for resampling and
 * effects, GIF reading and writing by path and buffer, and YUV420SP decoding. Every method is an
 * instance `native` method. Its body must come from a native library bound to this class before
 * the first call; otherwise the call throws `UnsatisfiedLinkError`.
 */
package com.image.gif;

public class JNI {
	public native void Resample(int[] pixels, int srcWidth, int srcHeight,
			byte[] strCoeffile, int dstWidth, int dstHeight);
	public native void StyleChuanYueP1(int[] src, int[] dst, byte[] maskbuf,int width,int height);
	public native void StyleChuanYueP2(int[] src, int[] dst,int width,int height);
	public native void EffectAdd(int[] img0,byte[] mask,int width,int height);
	public native void EffectNuanYangYang(int[] img0,int[] img1,int[] img2,int width,int height);
	public native void EffectJiuShiGuang(int[] img0,int[] img1,int[] img2,byte[] mask,int width,int height);
	public native void EffectJingDianLomo(int[] img0,int[] img1,int[] img2,byte[] mixvalue,int width,int height);
	public native void EffectProcess(int[] dst,int[] src,int width, int height,int efftype);

	//gif read
	public native void ReadGifInfo(String path, int[] gifinfo1, int width);
	public native int ReadGifFrame(int[] buf, int pos);
	public native void ReadGifRelease();

	//animation
	public native void SaveGifInit(String path, int w, int h,int interval,int dalay);
	public native void SaveGifAddFrame(int[] buf, int frameIndex);
	public native void SaveGifFinish();
	
    public native void DecodeYUV420SPMid(int[] rgb, int width, int height, byte[] yuv420sp, int length, int frameindex, int count);
}
