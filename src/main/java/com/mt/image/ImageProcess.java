/*
 * Static Android bitmap helpers for an image editor: they decode files and assets with
 * power-of-two subsampling to bound memory, undo orientation codes read from photos, and convert
 * bitmaps to and from packed byte and int pixel arrays. They also fit, crop, rotate and mirror
 * images, apply colour-matrix filters, and turn NV21 camera frames into ARGB pixels. Transformers
 * usually allocate a new bitmap and, when recycleSrc is true, recycle the input, so the caller
 * must drop its reference to the source afterwards. Many methods catch exceptions, log them
 * through MTDebug and return null or a partial result. Copies made without an explicit config use
 * the shared MyData.mConfig.
 */
package com.mt.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.mt.mtgif.MyData;
import com.mt.mtgif.MyPro;
import com.mt.tools.MTDebug;
import com.mt.tools.VerifyMothod;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * All members are static and the class keeps no instance state; its only field is the contrast
 * table.
 */
public class ImageProcess {
	// Contrast lookup table, indexed by the adjusted contrast level
	private static float[] DELTA_INDEX = { 0.0F, 0.01F, 0.02F, 0.04F, 0.05F,
			0.06F, 0.07F, 0.08F, 0.1F, 0.11F, 0.12F, 0.14F, 0.15F, 0.16F,
			0.17F, 0.18F, 0.2F, 0.21F, 0.22F, 0.24F, 0.25F, 0.27F, 0.28F,
			0.3F, 0.32F, 0.34F, 0.36F, 0.38F, 0.4F, 0.42F, 0.44F, 0.46F,
			0.48F, 0.5F, 0.53F, 0.56F, 0.59F, 0.62F, 0.65F, 0.68F, 0.71F,
			0.74F, 0.77F, 0.8F, 0.83F, 0.86F, 0.89F, 0.92F, 0.95F, 0.98F,
			1.0F, 1.06F, 1.12F, 1.18F, 1.24F, 1.3F, 1.36F, 1.42F, 1.48F,
			1.54F, 1.6F, 1.66F, 1.72F, 1.78F, 1.84F, 1.9F, 1.96F, 2.0F,
			2.12F, 2.25F, 2.37F, 2.5F, 2.62F, 2.75F, 2.87F, 3.0F, 3.2F,
			3.4F, 3.6F, 3.8F, 4.0F, 4.3F, 4.7F, 4.9F, 5.0F, 5.5F, 6.0F,
			6.5F, 6.8F, 7.0F, 7.3F, 7.5F, 7.8F, 8.0F, 8.4F, 8.7F, 9.0F,
			9.4F, 9.6F, 9.8F, 10.0F };

	/**
	 * Decodes the whole file at full resolution, with dithering off and the decoder's default
	 * config; BitmapFactory returns null when the file is missing or is not an image.
	 */
	public static Bitmap OpenPic(String pathName) {
		Bitmap temp = null;
		BitmapFactory.Options opt;
		opt = new BitmapFactory.Options();
		opt.inDither = false;
		temp = BitmapFactory.decodeFile(pathName, opt);
		return temp;
	}

	/**
	 * Reads only the header first (inJustDecodeBounds), so no pixel memory is used while the
	 * power-of-two sample size is chosen.
	 */
	public static Bitmap OpenPic(String pathName, int w, int h) {
		Bitmap temp = null;
		BitmapFactory.Options opt;
		opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opt);
		int scale = 1;
		// Doubles the sample size while the next halving would still be at least w by h, so the
		// result does not drop below the requested size. Example: 4000x3000 with 1200x1200 goes to
		// scale 2 (2000x1500) and stops there, because 1000 < 1200. A zero or negative w or h
		// skips the loop and decodes at full size.
		while (w > 0 && h > 0 && opt.outWidth / 2 / scale >= w
				&& opt.outHeight / 2 / scale >= h) {
			scale *= 2;
		}
		// The same Options object is reused, so inJustDecodeBounds must be cleared here or the
		// second decode would again return no bitmap.
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = scale;
		temp = BitmapFactory.decodeFile(pathName, opt);
		return temp;
	}

	public static void savePicHigh(String strPathName, Bitmap b, int type) {

	}

	/**
	 * Writes the bitmap to strPathName: type 1 as JPEG at quality 85, type 2 as PNG, where the
	 * quality argument is ignored. Any other type still creates or truncates the file, because the
	 * stream is opened first, but writes nothing to it. Errors while opening or closing the file
	 * are logged, not thrown.
	 */
	public static void savePic(String strPathName, Bitmap b, int type) {
		File file = new File(strPathName);
		BufferedOutputStream fos;
		try {
			fos = new BufferedOutputStream(new FileOutputStream(file));
			if (type == 1) {
				b.compress(Bitmap.CompressFormat.JPEG, 85, fos);

				MTDebug.Print("savepic jpeg 95");
			} else if (type == 2) {
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			try {
				// The flush before close pushes the BufferedOutputStream's remaining bytes into
				// the file.
				fos.flush();
				fos.close();
			} catch (IOException e) {
				MTDebug.PrintError(e);
			}
		} catch (FileNotFoundException e) {
			MTDebug.PrintError(e);
		}
	}

	/**
	 * Makes the same format choice as savePic, but without buffering. In the JPEG case the
	 * caller's bitmap is recycled once a mutable MyData.mConfig copy exists, so b must not be used
	 * afterwards; the PNG case leaves b usable.
	 */
	public static void savePic2(String strPathName, Bitmap b, int type) {
		File file = new File(strPathName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			if (type == 1) {
				Bitmap mutable = b.copy(MyData.mConfig, true);
				b.recycle();
				mutable.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			} else if (type == 2) {
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				MTDebug.PrintError(e);
			}
		} catch (FileNotFoundException e) {
			MTDebug.PrintError(e);
		}
	}

	/**
	 * Decodes a preview whose sides are both below 1200 pixels. A bounds-only pass reads the size
	 * from one stream and the loop picks a power-of-two sample size. A second stream is then
	 * opened, because the first has been consumed. Returns null when the file is missing.
	 */
	public static Bitmap PreviewBigPic(String strPathName,
			Bitmap.Config mConfig) {
		Bitmap bmpSrc = null;
		BitmapFactory.Options opt;
		int scale = 1;
		int width_tmp, height_tmp;
		width_tmp = 0;
		height_tmp = 0;
		FileInputStream input = null;

		File file = new File(strPathName);
		try {
			MTDebug.memeryUsed("PreviewBigPic0");
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			input = new FileInputStream(file);
			BitmapFactory.decodeStream(input, null, opt);
			try {
				input.close();
			} catch (IOException e) {
				MTDebug.PrintError(e);
			}
			width_tmp = opt.outWidth;
			height_tmp = opt.outHeight;
			MTDebug.Print("width_tmp=" + width_tmp + " height_tmp="
					+ height_tmp);
			// Halves both sides together until each is under 1200. Example: 3264x2448 becomes
			// 1632x1224, which is still too tall, then 816x612, so scale ends at 4.
			while (true) {
				if (width_tmp < 1200 && height_tmp < 1200)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			MTDebug.Print("PreviewBigPic___ scale=" + scale + " width_tmp="
					+ width_tmp + " height_tmp=" + height_tmp);
			MTDebug.memeryUsed("PreviewBigPic1");
			// Only a real reduction goes through the sampled stream decode; scale 1 decodes the
			// file directly with the requested config and no sampling.
			if (scale > 1) {
				opt = new BitmapFactory.Options();
				opt.inSampleSize = scale;
				opt.inJustDecodeBounds = false;
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;

				MTDebug.PrintPT("PreviewBigPic scale=" + scale + " width_tmp="
						+ width_tmp + " height_tmp=" + height_tmp);
				input = new FileInputStream(file);
				Bitmap bmpReturn = BitmapFactory.decodeStream(input, null, opt);
				MTDebug.PrintPT("PreviewBigPic bmpReturn w="
						+ bmpReturn.getWidth() + " h=" + bmpReturn.getHeight());
				MTDebug.memeryUsed("PreviewBigPic3");
				try {
					input.close();

				} catch (IOException e1) {
					MTDebug.PrintError(e1);
				}
				return bmpReturn;
			} else {
				MTDebug.Print("PreviewBigPic scale=1 ____" + scale);
				opt = new BitmapFactory.Options();
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;
				return BitmapFactory.decodeFile(strPathName, opt);
			}

		} catch (FileNotFoundException e) {
			MTDebug.PrintError(e);
		}

		return bmpSrc;
	}

	/**
	 * Uses the same two-pass decode as the single-limit PreviewBigPic, but with separate width and
	 * height limits. w and h must be positive: halving stops at zero, and zero is never below
	 * zero, so the loop would not end.
	 */
	public static Bitmap PreviewBigPic(String strPathName, int w, int h,
			Bitmap.Config mConfig) {
		Bitmap bmpSrc = null;
		BitmapFactory.Options opt;
		int scale = 1;
		int width_tmp, height_tmp;
		width_tmp = 0;
		height_tmp = 0;
		FileInputStream input = null;

		File file = new File(strPathName);
		try {
			MTDebug.memeryUsed("PreviewBigPic0");
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			input = new FileInputStream(file);
			BitmapFactory.decodeStream(input, null, opt);
			try {
				input.close();
			} catch (IOException e) {
				MTDebug.PrintError(e);
			}
			width_tmp = opt.outWidth;
			height_tmp = opt.outHeight;
			MTDebug.Print("width_tmp=" + width_tmp + " height_tmp="
					+ height_tmp);
			// Both sides must be strictly below their limits. Example: 2000x1000 with limits of
			// 600x600 goes to 1000x500, then 500x250, giving scale 4.
			while (true) {
				if (width_tmp < w && height_tmp < h)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			MTDebug.Print("PreviewBigPic___ scale=" + scale + " width_tmp="
					+ width_tmp + " height_tmp=" + height_tmp);
			if (scale > 1) {
				opt = new BitmapFactory.Options();
				opt.inSampleSize = scale;
				opt.inJustDecodeBounds = false;
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;
				input = new FileInputStream(file);
				Bitmap bmpReturn = BitmapFactory.decodeStream(input, null, opt);

				try {
					input.close();

				} catch (IOException e1) {
					MTDebug.PrintError(e1);
				}
				return bmpReturn;
			} else {
				MTDebug.Print("PreviewBigPic scale=1 ____" + scale);
				opt = new BitmapFactory.Options();
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;
				return BitmapFactory.decodeFile(strPathName, opt);
			}

		} catch (FileNotFoundException e) {
			MTDebug.PrintError(e);
		}

		return bmpSrc;
	}

	/**
	 * Performs the two-pass sampled decode with w and h limits. Only when sampling happened does
	 * it go on to trim very tall images and correct orientation; a file that already fits is
	 * returned exactly as decoded.
	 */
	public static Bitmap PreviewBigPicTemplate(String strPathName, int w, int h,
			Bitmap.Config mConfig) {
		Bitmap bmpSrc = null;
		BitmapFactory.Options opt;
		int scale = 1;
		int width_tmp, height_tmp;
		width_tmp = 0;
		height_tmp = 0;
		FileInputStream input = null;

		File file = new File(strPathName);
		try {
			MTDebug.memeryUsed("PreviewBigPic0");
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			input = new FileInputStream(file);
			BitmapFactory.decodeStream(input, null, opt);
			try {
				input.close();
			} catch (IOException e) {
				MTDebug.PrintError(e);
			}
			width_tmp = opt.outWidth;
			height_tmp = opt.outHeight;
			MTDebug.Print("width_tmp=" + width_tmp + " height_tmp="
					+ height_tmp);
			while (true) {
				if (width_tmp < w && height_tmp < h)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			MTDebug.Print("PreviewBigPic___ scale=" + scale + " width_tmp="
					+ width_tmp + " height_tmp=" + height_tmp);
			if (scale > 1) {
				opt = new BitmapFactory.Options();
				opt.inSampleSize = scale;
				opt.inJustDecodeBounds = false;
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;
				input = new FileInputStream(file);
				Bitmap bmpReturn = BitmapFactory.decodeStream(input, null, opt);

				try {
					input.close();

				} catch (IOException e1) {
					MTDebug.PrintError(e1);
				}
				// Keeps a centred band whose height is three times the width. Example: 400x1500
				// gives newHeight 1200 and keeps rows 150 to 1350; cut recycles the uncut bitmap.
				if (bmpReturn.getHeight() > bmpReturn.getWidth() * 3) {
					int w0 = bmpReturn.getWidth();
					int h0 = bmpReturn.getHeight();
					int newHeight = w0 * 3;
					bmpReturn = cut(bmpReturn, 0, (h0 - newHeight) / 2, w0,
							(h0 - newHeight) / 2 + newHeight, true);
				}

				String strOrival = "1";
				// The orientation lookup runs only when the platform's API level string is 5 or
				// more; otherwise "1" leaves the image untouched.
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
					strOrival = ImageProcess.getJpgOritation(strPathName);
					MTDebug.Print("TG", "__PreviewBigPicTemplate1  strOrival="
							+ strOrival);
				}
				// The cases follow the EXIF orientation numbering. Each case undoes the stored
				// transform with rotate and mirror calls that recycle the bitmap they receive, and
				// unknown values reach default, which returns the image unchanged.
				switch (MyPro.stringToInt(strOrival)) {
				case 8:
					return rotate(bmpReturn, 270, true);

				// Case 7 has no return, so it falls through into case 6: it mirrors left-right and
				// then rotates by 90 degrees.
				case 7:
					bmpReturn = mirror(bmpReturn, 1, true);
				case 6:
					return rotate(bmpReturn, 90, true);

				case 5:
					bmpReturn = rotate(bmpReturn, 90, true);
					return mirror(bmpReturn, 1, true);

				case 4:
					return mirror(bmpReturn, 2, true);

				case 3:
					return rotate(bmpReturn, 180, true);

				case 2:
					return mirror(bmpReturn, 1, true);

				case 1:
				default:
					return bmpReturn;

				}
			} else {
				MTDebug.Print("PreviewBigPic scale=1 ____" + scale);
				opt = new BitmapFactory.Options();
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;
				return BitmapFactory.decodeFile(strPathName, opt);
			}

		} catch (FileNotFoundException e) {
			MTDebug.PrintError(e);
		}

		return bmpSrc;
	}

	/**
	 * A single limit applies to both sides here. This variant shares the tall-image trim and the
	 * orientation switch, but it stores the switch result and closes the second stream only after
	 * the transforms, just before returning.
	 */
	public static Bitmap PreviewBigPicTemplate(String strPathName,
			Bitmap.Config mConfig, int max) {
		Bitmap bmpSrc = null;
		BitmapFactory.Options opt;
		int scale = 1;
		int width_tmp, height_tmp;
		width_tmp = 0;
		height_tmp = 0;
		FileInputStream input = null;

		File file = new File(strPathName);
		try {
			MTDebug.memeryUsed("PreviewBigPic0");
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			input = new FileInputStream(file);
			BitmapFactory.decodeStream(input, null, opt);
			try {
				input.close();
			} catch (IOException e) {
				MTDebug.PrintError(e);
			}
			width_tmp = opt.outWidth;
			height_tmp = opt.outHeight;
			MTDebug.Print("width_tmp=" + width_tmp + " height_tmp="
					+ height_tmp);
			// Example with max 1000: 3000x2000 goes to 1500x1000, which is not below 1000, and
			// then to 750x500, so scale is 4.
			while (true) {
				if (width_tmp < max && height_tmp < max)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			MTDebug.Print("PreviewBigPic___ scale=" + scale + " width_tmp="
					+ width_tmp + " height_tmp=" + height_tmp);
			MTDebug.memeryUsed("PreviewBigPic1");
			if (scale > 1) {
				opt = new BitmapFactory.Options();
				opt.inSampleSize = scale;
				opt.inJustDecodeBounds = false;
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;

				MTDebug.PrintPT("PreviewBigPic scale=" + scale + " width_tmp="
						+ width_tmp + " height_tmp=" + height_tmp);
				input = new FileInputStream(file);
				Bitmap bmpReturn = BitmapFactory.decodeStream(input, null, opt);

				if (bmpReturn.getHeight() > bmpReturn.getWidth() * 3) {
					int w0 = bmpReturn.getWidth();
					int h0 = bmpReturn.getHeight();
					int newHeight = w0 * 3;
					bmpReturn = cut(bmpReturn, 0, (h0 - newHeight) / 2, w0,
							(h0 - newHeight) / 2 + newHeight, true);
				}

				String strOrival = "1";
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
					strOrival = ImageProcess.getJpgOritation(strPathName);
					MTDebug.Print("TG", "__PreviewBigPicTemplate0  strOrival="
							+ strOrival);
				}

				switch (MyPro.stringToInt(strOrival)) {
				case 8:
					bmpReturn = rotate(bmpReturn, 270, true);
					break;

				// Falls through to case 6, as in the other overload, giving a left-right mirror
				// followed by a 90 degree rotation.
				case 7:
					bmpReturn = mirror(bmpReturn, 1, true);
				case 6:
					bmpReturn = rotate(bmpReturn, 90, true);
					break;

				case 5:
					bmpReturn = rotate(bmpReturn, 90, true);
					bmpReturn = mirror(bmpReturn, 1, true);
					break;

				case 4:
					bmpReturn = mirror(bmpReturn, 2, true);
					break;

				case 3:
					bmpReturn = rotate(bmpReturn, 180, true);
					break;

				case 2:
					bmpReturn = mirror(bmpReturn, 1, true);
					break;

				case 1:
				default:
					break;
				}

				MTDebug.PrintPT("PreviewBigPic bmpReturn w="
						+ bmpReturn.getWidth() + " h=" + bmpReturn.getHeight());
				MTDebug.memeryUsed("PreviewBigPic3");
				try {
					input.close();

				} catch (IOException e1) {
					MTDebug.PrintError(e1);
				}
				return bmpReturn;
			} else {
				MTDebug.Print("PreviewBigPic scale=1 ____" + scale);
				opt = new BitmapFactory.Options();
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;
				return BitmapFactory.decodeFile(strPathName, opt);
			}

		} catch (FileNotFoundException e) {
			MTDebug.PrintError(e);
		}

		return bmpSrc;
	}

	/**
	 * Works like the 1200-limit PreviewBigPic with a caller-chosen limit, and applies no trimming
	 * or orientation change. max must be positive for the halving loop to end.
	 */
	public static Bitmap PreviewBigPic(String strPathName,
			Bitmap.Config mConfig, int max) {
		Bitmap bmpSrc = null;
		BitmapFactory.Options opt;
		int scale = 1;
		int width_tmp, height_tmp;
		width_tmp = 0;
		height_tmp = 0;
		FileInputStream input = null;

		File file = new File(strPathName);
		try {
			MTDebug.memeryUsed("PreviewBigPic0");
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			input = new FileInputStream(file);
			BitmapFactory.decodeStream(input, null, opt);
			try {
				input.close();
			} catch (IOException e) {
				MTDebug.PrintError(e);
			}
			width_tmp = opt.outWidth;
			height_tmp = opt.outHeight;
			MTDebug.Print("width_tmp=" + width_tmp + " height_tmp="
					+ height_tmp);
			while (true) {
				if (width_tmp < max && height_tmp < max)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			MTDebug.Print("PreviewBigPic___ scale=" + scale + " width_tmp="
					+ width_tmp + " height_tmp=" + height_tmp);
			MTDebug.memeryUsed("PreviewBigPic1");
			if (scale > 1) {
				opt = new BitmapFactory.Options();
				opt.inSampleSize = scale;
				opt.inJustDecodeBounds = false;
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;

				MTDebug.PrintPT("PreviewBigPic scale=" + scale + " width_tmp="
						+ width_tmp + " height_tmp=" + height_tmp);
				input = new FileInputStream(file);
				Bitmap bmpReturn = BitmapFactory.decodeStream(input, null, opt);

				MTDebug.PrintPT("PreviewBigPic bmpReturn w="
						+ bmpReturn.getWidth() + " h=" + bmpReturn.getHeight());
				MTDebug.memeryUsed("PreviewBigPic3");
				try {
					input.close();

				} catch (IOException e1) {
					MTDebug.PrintError(e1);
				}
				return bmpReturn;
			} else {
				MTDebug.Print("PreviewBigPic scale=1 ____" + scale);
				opt = new BitmapFactory.Options();
				opt.inDither = false;
				opt.inPreferredConfig = mConfig;
				return BitmapFactory.decodeFile(strPathName, opt);
			}

		} catch (FileNotFoundException e) {
			MTDebug.PrintError(e);
		}

		return bmpSrc;
	}

	/**
	 * Returns VerifyMothod's attribute string for the file; callers parse it with
	 * MyPro.stringToInt and use it as an orientation code.
	 */
	public static String getJpgOritation(String strPathName) {
		return VerifyMothod.getAttri(strPathName);
	}

	/**
	 * Decodes a file from the AssetManager using MyData.mConfig and no dithering, and logs how
	 * long the decode took. An IOException, such as a missing asset, is logged and null is
	 * returned.
	 */
	public static Bitmap LoadAssertsPic(String strPathName,
			AssetManager assetManager) {
		Bitmap bmpSrc = null;

		try {
			long ti = System.currentTimeMillis();
			MTDebug.PrintPT("LoadAssertsPic path=" + strPathName);
			InputStream is = assetManager.open(strPathName);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = false;
			opt.inPreferredConfig = MyData.mConfig;
			bmpSrc = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			MTDebug.Print("LoadAssertsPic time="
					+ (System.currentTimeMillis() - ti));
		} catch (IOException e) {
			MTDebug.PrintError(e);
		}
		return bmpSrc;
	}

	// Packs the pixels as B, G, R bytes (alpha dropped)
	public static byte[] bitmap2Byte(Bitmap bmp) {
		// The output has 3 bytes per pixel, row by row, with no padding. Example: the pixel
		// 0xFF112233 is stored as 0x33, 0x22, 0x11. bytes2Bimap reads this same layout back.
		byte[] bytes = null;
		try {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			int[] pixels = new int[w * h];
			bytes = new byte[w * h * 3];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			int pixelIndex = 0;
			int byteIndex = 0;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					bytes[byteIndex] = (byte) (pixels[pixelIndex] & 0xff);
					bytes[byteIndex + 1] = (byte) (pixels[pixelIndex] >> 8 & 0xff);
					// The shift binds tighter than the mask (>> before &), so each byte written is
					// exactly one colour channel of the 32-bit pixel.
					bytes[byteIndex + 2] = (byte) (pixels[pixelIndex] >> 16 & 0xff);
					byteIndex += 3;
					pixelIndex++;
				}
			}
			return bytes;
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bytes;
	}

	/**
	 * Makes a mutable copy in MyData.mConfig and leaves the source untouched. Returns null if
	 * copying throws, for example on a recycled source.
	 */
	public static Bitmap Clone(Bitmap bmpSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = bmpSrc.copy(MyData.mConfig, true);
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Works like Clone, but recycles the source after a successful copy when recycleSrc is true.
	 * If the copy throws, the source is not recycled and null is returned.
	 */
	public static Bitmap mutable(Bitmap bmpSrc, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = bmpSrc.copy(MyData.mConfig, true);
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Draws the source onto the destination at the origin, changing the destination in place and
	 * returning that same object. Parts of the source beyond the destination's edges are clipped.
	 * The destination must be mutable for the Canvas to draw on it.
	 */
	public static Bitmap copyDraw(Bitmap bmpDst, Bitmap bmpSrc) {
		try {
			new Canvas(bmpDst).drawBitmap(bmpSrc, 0.0F, 0.0F, null);
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	// Packs the pixels as B, G, R, A bytes
	public static byte[] bitmap2ByteARGB(Bitmap bmp) {
		// The output has 4 bytes per pixel in B, G, R, A order, which is the little-endian byte
		// order of the colour int. This is the layout bytesARGB2Bimap and changeARGB expect.
		byte[] bytes = null;
		try {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			bytes = new byte[w * h * 4];
			int[] pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			int pixelIndex = 0;
			int byteIndex = 0;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int color = pixels[pixelIndex];
					bytes[byteIndex] = (byte) (color & 0xff);
					bytes[byteIndex + 1] = (byte) (color >> 8 & 0xff);
					bytes[byteIndex + 2] = (byte) (color >> 16 & 0xff);
					bytes[byteIndex + 3] = (byte) (color >> 24 & 0xff);
					byteIndex += 4;
					pixelIndex++;
				}
			}
			return bytes;
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bytes;
	}

	/**
	 * Returns the colour ints row by row with stride w, so pixel (x, y) sits at y * w + x. If
	 * reading fails after the allocation, the zero-filled array is returned.
	 */
	public static int[] bitmap2IntARGB(Bitmap bmp) {
		int[] pixels = null;
		try {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return pixels;
	}

	/**
	 * Reads a w by h region starting at x, y into a packed array with stride w. A region that
	 * leaves the bitmap makes getPixels throw; the error is logged and the zero-filled array is
	 * returned, not null.
	 */
	public static int[] bitmap2IntARGBPart(Bitmap bmp, int x, int y, int w,
			int h) {
		int[] pixels = null;
		int size = w * h;
		try {
			pixels = new int[size];
			bmp.getPixels(pixels, 0, w, x, y, w, h);
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return pixels;
	}

	/**
	 * Rebuilds a bitmap in MyData.mConfig from the B, G, R layout that bitmap2Byte produces.
	 * data.length must equal w * h * 3; otherwise the mismatch is logged and null returned, and an
	 * empty array also gives null. The packed ints carry no alpha, so their top byte is zero.
	 */
	public static Bitmap bytes2Bimap(byte[] data, int w, int h) {
		Bitmap bmp;
		try {
			if (data.length != w * h * 3) {
				MTDebug.PrintError("bytes2Bimap data.length=" + data.length
						+ " w*h*4=" + w * h * 3);
				bmp = null;
			} else if (data.length > 0) {
				bmp = Bitmap.createBitmap(w, h, MyData.mConfig);
				if (bmp != null) {
					int[] pixels = new int[w * h];
					int pixelIndex = 0;
					int byteIndex = 0;
					for (int y = 0; y < h; y++) {
						for (int x = 0; x < w; x++) {
							// Example: the bytes 0x33, 0x22, 0x11 give 0x112233, the inverse of
							// bitmap2Byte apart from the dropped alpha.
							pixels[pixelIndex] = (data[byteIndex] & 0xff)
									+ ((data[byteIndex + 1] & 0xff) << 8)
									+ ((data[byteIndex + 2] & 0xff) << 16);
							byteIndex += 3;
							pixelIndex++;
						}
					}
					bmp.setPixels(pixels, 0, w, 0, 0, w, h);
					return bmp;
				}
				bmp = null;
			} else {
				bmp = null;
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Reverses bitmap2ByteARGB: each 4-byte B, G, R, A group becomes one colour int in a new
	 * MyData.mConfig bitmap. Empty data, or a length other than w * h * 4, returns null, and a
	 * null array throws inside the try, which also gives null.
	 */
	public static Bitmap bytesARGB2Bimap(byte[] data, int w, int h) {
		Bitmap bmp;
		try {
			if (data.length > 0) {
				if (data.length != w * h * 4) {
					MTDebug.PrintError("bytesARGB2Bimap data.length="
							+ data.length + " w*h*4=" + w * h * 4);
					bmp = null;
				} else {
					bmp = Bitmap.createBitmap(w, h, MyData.mConfig);
					if (bmp != null) {
						int[] pixels = new int[w * h];
						int pixelIndex = 0;
						int byteIndex = 0;
						for (int y = 0; y < h; y++) {
							for (int x = 0; x < w; x++) {
								pixels[pixelIndex] = (data[byteIndex] & 0xff)
										+ ((data[byteIndex + 1] & 0xff) << 8)
										+ ((data[byteIndex + 2] & 0xff) << 16)
										+ ((data[byteIndex + 3] & 0xff) << 24);
								byteIndex += 4;
								pixelIndex++;
							}
						}
						bmp.setPixels(pixels, 0, w, 0, 0, w, h);
						return bmp;
					}
					bmp = null;
				}
			} else {
				bmp = null;
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Copies the bytes straight into a new ARGB_8888 bitmap with copyPixelsFromBuffer, which takes
	 * them in the bitmap's own memory layout without reordering any pixel. data.length must be
	 * exactly w * h * 4; otherwise, or when data is empty, null is returned.
	 */
	public static Bitmap bytesARGB2BimapNew(byte[] data, int w, int h) {
		Bitmap bmp = null;
		try {
			if (data.length > 0) {
				if (data.length != w * h * 4) {
					MTDebug.PrintError("bytesARGB2Bimap data.length="
							+ data.length + " w*h*4=" + w * h * 4);
				} else {
					Bitmap bmpNew = Bitmap.createBitmap(w, h,
							Bitmap.Config.ARGB_8888);
					bmpNew.copyPixelsFromBuffer(ByteBuffer.wrap(data));
					bmp = bmpNew;
				}
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmp;
	}

	/**
	 * Works like the three-argument form, but reads w * h * 4 bytes starting at offset, so data
	 * may be longer than the image. Example: a 2x2 image at offset 8 needs at least 24 bytes.
	 */
	public static Bitmap bytesARGB2BimapNew(byte[] data, int w, int h,
			int offset) {
		Bitmap bmp = null;
		try {
			if (data.length > 0) {
				if (data.length < w * h * 4 + offset) {
					MTDebug.PrintError("bytesARGB2Bimap data.length="
							+ data.length + " w*h*4=" + w * h * 4);
				} else {
					Bitmap bmpNew = Bitmap.createBitmap(w, h,
							Bitmap.Config.ARGB_8888);
					bmpNew.copyPixelsFromBuffer(ByteBuffer.wrap(data, offset,
							w * h * 4));
					bmp = bmpNew;
				}
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmp;
	}

	/**
	 * Wraps packed colour ints in a new MyData.mConfig bitmap. A length other than w * h, an empty
	 * array or any exception returns null.
	 */
	public static Bitmap intARGB2Bimap(int[] pixels, int w, int h) {
		try {
			if (pixels.length != w * h) {
				MTDebug.PrintError("bytesARGB2Bimap data.length="
						+ pixels.length + " w*h=" + w * h);
				return null;
			}
			if (pixels.length > 0) {
				Bitmap bmp = Bitmap.createBitmap(w, h, MyData.mConfig);
				if (bmp == null) {
					return null;
				}
				bmp.setPixels(pixels, 0, w, 0, 0, w, h);
				return bmp;
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return null;
	}

	/**
	 * Overwrites every pixel of bmp in place and returns the same bitmap, so bmp must be mutable.
	 * A length other than width * height, an empty array or any exception returns null, and the
	 * bitmap passed in is not recycled in that case.
	 */
	public static Bitmap ChangeBitmapData(Bitmap bmp, int[] pixels) {
		try {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			if (pixels.length != w * h) {
				bmp = null;
				return bmp;
			}
			if (pixels.length > 0) {
				if (bmp == null) {
					bmp = null;
					return bmp;
				}
				bmp.setPixels(pixels, 0, w, 0, 0, w, h);
				return bmp;
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		bmp = null;
		return bmp;
	}

	/**
	 * Writes a w by h block at x, y into bmp in place and returns bmp. pixels must hold exactly w
	 * * h ints; a mismatch, an empty array or a region outside the bitmap returns null.
	 */
	public static Bitmap ChangeBitmapDataPart(Bitmap bmp, int[] pixels, int x,
			int y, int w, int h) {
		try {
			if (pixels.length != w * h) {
				bmp = null;
				return bmp;
			}
			if (pixels.length > 0) {
				if (bmp == null) {
					bmp = null;
					return bmp;
				}
				bmp.setPixels(pixels, 0, w, x, y, w, h);
				return bmp;
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		bmp = null;
		return bmp;
	}

	// A negative channel value leaves that channel unchanged
	public static boolean changeARGB(byte[] data, int a, int r, int g, int b) {
		// Changes the 4-byte B, G, R, A groups from bitmap2ByteARGB in place. Values are cast to
		// byte, so only their low 8 bits count (256 writes 0). Returns true even when an exception
		// stops it partway. A length that is not a multiple of 4 fails on the last group, after
		// all earlier groups have been changed.
		int index = 0;
		try {
			for (; index < data.length; index += 4) {
				if (a >= 0) {
					data[index + 3] = (byte) a;
				}
				if (r >= 0) {
					data[index + 2] = (byte) r;
				}
				if (g >= 0) {
					data[index + 1] = (byte) g;
				}
				if (b >= 0) {
					data[index + 0] = (byte) b;
				}
			}
			return true;
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}

	// Channel values outside 0..255 leave that channel unchanged
	public static boolean changeIntARGB(int[] pixels, int a, int r, int g,
			int b) {
		// Replaces whole channels of each colour int in place. Example: a = 128 on 0xFF102030
		// keeps the low 24 bits and adds 128 << 24, giving 0x80102030. Returns true in every case.
		int index = 0;
		try {
			for (; index < pixels.length; index++) {
				if (a >= 0 && a < 256) {
					pixels[index] = (pixels[index] & 0xffffff) + (a << 24);
				}
				if (r >= 0 && r < 256) {
					pixels[index] = (pixels[index] & ~0xff0000) + (r << 16);
				}
				if (g >= 0 && g < 256) {
					pixels[index] = (pixels[index] & ~0xff00) + (g << 8);
				}
				if (b >= 0 && b < 256) {
					pixels[index] = (pixels[index] & ~0xff) + b;
				}
			}
			return true;
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}

	/**
	 * Renders the drawable into a bitmap at its intrinsic size. Both outcomes of the config choice
	 * are RGB_565, so the result has no alpha channel. A drawable without an intrinsic size
	 * reports -1, which makes createBitmap throw, and null is returned.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != -1 ? Bitmap.Config.RGB_565
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmp;
	}

	/**
	 * Creates a w by h bitmap in the source's config and draws the source centred on it; any area
	 * the source does not cover stays zero. Example: a 60-wide source in a 100-wide target starts
	 * at x = 20. A zero or negative offset is replaced by 1, so a source as large as the target is
	 * drawn from 1 and cut off at the far edge.
	 */
	public static Bitmap MoveBmpToMiddle(Bitmap bmpSrc, int w, int h,
			boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(w, h, bmpSrc.getConfig());
			Canvas canvas = new Canvas(bmpDst);
			int left = (w - bmpSrc.getWidth()) / 2;
			int top = (h - bmpSrc.getHeight()) / 2;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(bmpSrc, left <= 0 ? 1 : left, top <= 0 ? 1 : top,
					paint);
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Returns an RGB_565 bitmap as a mutable ARGB_8888 copy, and any other config as the same
	 * object. The source is not recycled here, and a failed copy returns null.
	 */
	public static Bitmap Bmp565ToBmp888(Bitmap bmpSrc, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			if (bmpSrc.getConfig() != Bitmap.Config.RGB_565) {
				return bmpSrc;
			}
			bmpDst = bmpSrc.copy(Bitmap.Config.ARGB_8888, true);
		} catch (Exception e) {
			MTDebug.Print("FittingWindow " + e.toString());
			MTDebug.PrintError(e);
		}
		bmpSrc = bmpDst;
		return bmpSrc;
	}

	/**
	 * Stretches the whole source to exactly dstW by dstH with bilinear filtering, without keeping
	 * the aspect ratio. Non-positive sizes become 1, and a null config, which getConfig returns
	 * for some formats, falls back to ARGB_8888. The source is never recycled here.
	 */
	public static Bitmap createScaledBitmap(Bitmap bmpSrc, int dstW, int dstH,
			Bitmap.Config config) {
		Bitmap bmpDst = null;
		try {
			Paint paint = new Paint();
			paint.setDither(false);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			if (dstW <= 0) {
				dstW = 1;
			}
			if (dstH <= 0) {
				dstH = 1;
			}
			Bitmap.Config dstConfig = config == null ? Bitmap.Config.ARGB_8888
					: config;
			MTDebug.memeryUsed("TA", "createScaledBitmap " + dstW + " " + dstH);
			bmpDst = Bitmap.createBitmap(dstW, dstH, dstConfig);
			new Canvas(bmpDst).drawBitmap(bmpSrc,
					new Rect(0, 0, bmpSrc.getWidth(), bmpSrc.getHeight()),
					new Rect(0, 0, dstW, dstH), paint);
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Scales the source to the largest size that fits inside w by h with the same aspect ratio. It
	 * picks the limiting side by integer cross-multiplication rather than division. Example:
	 * 4000x3000 into 800x800 takes the first branch and gives 800x600. A source already at the
	 * fitted size is copied instead, as RGB_565 when its config is null.
	 */
	public static Bitmap FittingWindow(Bitmap bmpSrc, int w, int h,
			boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			int srcW = bmpSrc.getWidth();
			int srcH = bmpSrc.getHeight();
			int dstH;
			float scale;
			int dstW;
			if (srcW * h > srcH * w) {
				dstH = srcH * w / srcW;
				scale = (float) w / srcW;
				MTDebug.Print("scale=" + scale);
				dstW = w;
			} else {
				dstW = srcW * h / srcH;
				scale = (float) h / srcH;
				MTDebug.Print("scale=" + scale);
				dstH = h;
			}
			float roundScale = (int) (scale * 1000.0F) / 1000.0F;
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.preScale(roundScale, roundScale);
			MTDebug.Print("srcW=" + srcW + " srcH=" + srcH + " scale="
					+ roundScale + " w=" + w + " h=" + h);
			if (bmpSrc == null) {
				MTDebug.Print("2aMTXX src == null");
			} else if (bmpSrc.isRecycled()) {
				MTDebug.Print("3aMTXX src.isRecycled()");
			}
			if (srcW == dstW && srcH == dstH) {
				if (bmpSrc.getConfig() == null) {
					bmpDst = bmpSrc.copy(Bitmap.Config.RGB_565, true);
				} else {
					bmpDst = bmpSrc.copy(bmpSrc.getConfig(), true);
				}
				MTDebug.Print("FittingWindow copy");
			} else {
				bmpDst = createScaledBitmap(bmpSrc, dstW, dstH,
						bmpSrc.getConfig());
			}
			// Recycling comes only after the new bitmap exists, because both copy and
			// createScaledBitmap read from the source.
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.Print("FittingWindow " + e.toString());
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	// Scales to cover the window, then crops the centre square
	public static Bitmap FittingWindowSquare(Bitmap bmpSrc, int w, int h,
			boolean recycleSrc) {
		// The comparison is the reverse of FittingWindow's, so the shorter side is the one that
		// meets the window. Example: 4000x3000 into 800x800 scales to 1066x800. The square is then
		// drawn at x = -133 into an 800x800 bitmap, dropping 133 columns on each side. The scaled
		// intermediate is recycled.
		Bitmap bmpFit = null;
		try {
			int srcW = bmpSrc.getWidth();
			int srcH = bmpSrc.getHeight();
			int dstH;
			float scale;
			int dstW;
			if (srcW * h < srcH * w) {
				dstH = srcH * w / srcW;
				scale = (float) w / srcW;
				MTDebug.Print("scale=" + scale);
				dstW = w;
			} else {
				dstW = srcW * h / srcH;
				scale = (float) h / srcH;
				MTDebug.Print("scale=" + scale);
				dstH = h;
			}
			float roundScale = (int) (scale * 1000.0F) / 1000.0F;
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.preScale(roundScale, roundScale);
			MTDebug.Print("srcW=" + srcW + " srcH=" + srcH + " scale="
					+ roundScale + " w=" + w + " h=" + h);
			if (bmpSrc == null) {
				MTDebug.Print("2aMTXX src == null");
			} else if (bmpSrc.isRecycled()) {
				MTDebug.Print("3aMTXX src.isRecycled()");
			}
			if (srcW != dstW || srcH != dstH) {
				bmpFit = createScaledBitmap(bmpSrc, dstW, dstH,
						bmpSrc.getConfig());
			} else {
				bmpFit = bmpSrc.copy(bmpSrc.getConfig(), true);
				MTDebug.Print("FittingWindow copy");
			}
			if (recycleSrc) {
				bmpSrc.recycle();
			}
			// The square crop is always RGB_565, whatever the source config; a result that is
			// already square is returned without a second copy.
			if (bmpFit.getWidth() > bmpFit.getHeight()) {
				Bitmap bmpSquare = Bitmap.createBitmap(bmpFit.getHeight(),
						bmpFit.getHeight(), Bitmap.Config.RGB_565);
				new Canvas(bmpSquare).drawBitmap(bmpFit,
						-(bmpFit.getWidth() - bmpFit.getHeight()) / 2, 0.0F,
						null);
				bmpFit.recycle();
				return bmpSquare;
			}
			if (bmpFit.getWidth() < bmpFit.getHeight()) {
				Bitmap bmpSquare = Bitmap.createBitmap(bmpFit.getWidth(),
						bmpFit.getWidth(), Bitmap.Config.RGB_565);
				new Canvas(bmpSquare).drawBitmap(bmpFit, 0.0F,
						-(bmpFit.getHeight() - bmpFit.getWidth()) / 2, null);
				bmpFit.recycle();
				return bmpSquare;
			}
			return bmpFit;
		} catch (Exception e) {
			MTDebug.Print("FittingWindow " + e.toString());
			MTDebug.PrintError(e);
		}
		return bmpFit;
	}

	// Writes the bounding size of a w x h rectangle rotated by angle degrees
	public static boolean GetRotateSize(int srcW, int srcH, float angle,
			int[] size) {
		// Multiples of 90 give exact sizes or swaps. Other angles in 0..360, and negative angles,
		// use |h sin| + |w cos| by |w sin| + |h cos|, truncating each term. Example: 100x50 at 30
		// degrees gives 25 + 86 = 111 wide and 43 + 50 = 93 high. An angle above 360 matches no
		// branch and leaves size unchanged. Always returns true.
		MTDebug.Print("TC", "_____________________________GetRotateSize srcW="
				+ srcW + " srcH=" + srcH);
		if (angle == 0.0F || angle == 180.0F || angle == 360.0F) {
			MTDebug.PrintPT("________0");
			size[0] = srcW;
			size[1] = srcH;
		} else if (angle == 90.0F || angle == 270.0F) {
			size[0] = srcH;
			size[1] = srcW;
		} else if (angle < 90.0F || (angle > 180.0F && angle < 270.0F)) {
			float radian = (float) (angle * Math.PI / 180.0);
			int hs = (int) Math.abs(srcH * Math.sin(radian));
			int wc = (int) Math.abs(srcW * Math.cos(radian));
			int ws = (int) Math.abs(srcW * Math.sin(radian));
			int hc = (int) Math.abs(srcH * Math.cos(radian));
			MTDebug.Print("TC", "hs0=" + hs + " wc=" + wc + " ws=" + ws
					+ " hc=" + hc);
			size[0] = hs + wc;
			size[1] = hc + ws;
		} else if ((angle > 90.0F && angle < 180.0F)
				|| (angle > 270.0F && angle < 360.0F)) {
			float radian = (float) (angle * Math.PI / 180.0);
			int hs = (int) Math.abs(srcH * Math.sin(radian));
			int wc = (int) Math.abs(srcW * Math.cos(radian));
			int ws = (int) Math.abs(srcW * Math.sin(radian));
			int hc = (int) Math.abs(srcH * Math.cos(radian));
			MTDebug.Print("TC", "hs1=" + hs + " wc=" + wc + " ws=" + ws
					+ " hc=" + hc);
			size[0] = hs + wc;
			size[1] = hc + ws;
		}
		return true;
	}

	// Writes left, top, right, bottom and scale of the rotated rect into result
	public static boolean GetFittingSize(int srcW, int srcH, int curW,
			int curH, int viewW, int viewH, int curX, int curY, float scale,
			float angle, float[] result) {
		// Takes the rotated source size from GetRotateSize, multiplies it by scale and centres it
		// on the middle of the current rectangle. Example: srcW 100 and srcH 50 at 90 degrees give
		// a size of 50x100. With curX 10, curY 20, curW 200, curH 100 and scale 2, the centre is
		// (110, 70) and result becomes 60, -30, 160, 170. Always returns true.
		int midX = curW / 2 + curX;
		int midY = curH / 2 + curY;
		MTDebug.Print("TC", "___GetFittingSize midX=" + midX + " midY=" + midY
				+ " curW=" + curW + " curH=" + curH);
		MTDebug.Print("TC", "___GetFittingSize midX=" + midX + " midY=" + midY);
		int[] size = new int[2];
		GetRotateSize(srcW, srcH, angle, size);
		int optHalfW = size[0] / 2;
		int optHalfH = size[1] / 2;
		MTDebug.PrintD("TC", "optHalfW=" + optHalfW + " optHalfH=" + optHalfH);
		result[0] = midX - optHalfW * scale;
		result[1] = midY - optHalfH * scale;
		result[2] = midX + optHalfW * scale;
		result[3] = midY + optHalfH * scale;
		result[4] = scale;
		MTDebug.PrintD("TC", "x=" + result[0] + " y=" + result[1] + " l="
				+ result[2] + " b=" + result[3]);
		return true;
	}

	// Writes fitted width, height and scale into result
	public static boolean FittingWindowSize(int srcW, int srcH, int w, int h,
			float[] result) {
		// Computes FittingWindow's fitted width, height and scale without creating a bitmap; the
		// two sizes are integer-truncated. Returns true even if the division throws and result is
		// only partly written.
		try {
			if (srcW * h > srcH * w) {
				result[0] = w;
				result[1] = srcH * w / srcW;
				result[2] = (float) w / srcW;
			} else {
				result[1] = h;
				result[0] = srcW * h / srcH;
				result[2] = (float) h / srcH;
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}

	/**
	 * Fits the image the same way as the four-argument FittingWindow. The exact scale is written
	 * to scaleOut[0] before any bitmap is allocated, so it holds the fitted scale even if scaling
	 * fails later. A source already at the fitted size is copied in its own config.
	 */
	public static Bitmap FittingWindow(Bitmap bmpSrc, int w, int h,
			float[] scaleOut, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			int srcW = bmpSrc.getWidth();
			int srcH = bmpSrc.getHeight();
			int dstH;
			float scale;
			int dstW;
			if (srcW * h > srcH * w) {
				dstH = srcH * w / srcW;
				scale = (float) w / srcW;
				MTDebug.Print("scale=" + scale);
				dstW = w;
			} else {
				dstW = srcW * h / srcH;
				scale = (float) h / srcH;
				MTDebug.Print("scale=" + scale);
				dstH = h;
			}
			scaleOut[0] = scale;
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.preScale(scale, scale);
			MTDebug.Print("srcW=" + srcW + " srcH=" + srcH + " scale=" + scale
					+ " w=" + w + " h=" + h);
			if (bmpSrc == null) {
				MTDebug.Print("2aMTXX src == null");
			} else if (bmpSrc.isRecycled()) {
				MTDebug.Print("3aMTXX src.isRecycled()");
			}
			if (srcW == dstW && srcH == dstH) {
				bmpDst = bmpSrc.copy(bmpSrc.getConfig(), true);
				MTDebug.Print("FittingWindow copy");
			} else {
				bmpDst = createScaledBitmap(bmpSrc, dstW, dstH,
						bmpSrc.getConfig());
			}
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.Print("FittingWindow " + e.toString());
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Fits the image inside w by h like FittingWindow, but the result is always ARGB_8888. The
	 * copy path is taken only when the scale is exactly 1.0, not when the integer sizes happen to
	 * match.
	 */
	public static Bitmap FittingWindow888(Bitmap bmpSrc, int w, int h,
			boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			int srcW = bmpSrc.getWidth();
			int srcH = bmpSrc.getHeight();
			int dstH;
			float scale;
			int dstW;
			if (srcW * h > srcH * w) {
				dstH = srcH * w / srcW;
				scale = (float) w / srcW;
				MTDebug.Print("scale=" + scale);
				dstW = w;
			} else {
				dstW = srcW * h / srcH;
				scale = (float) h / srcH;
				MTDebug.Print("scale=" + scale);
				dstH = h;
			}
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.preScale(scale, scale);
			MTDebug.Print("srcW=" + srcW + " srcH=" + srcH + " scale=" + scale
					+ " w=" + w + " h=" + h);
			if (bmpSrc == null) {
				MTDebug.Print("2aMTXX src == null");
			} else if (bmpSrc.isRecycled()) {
				MTDebug.Print("3aMTXX src.isRecycled()");
			}
			if (scale == 1.0F) {
				bmpDst = bmpSrc.copy(Bitmap.Config.ARGB_8888, true);
				MTDebug.Print("FittingWindow copy");
			} else {
				bmpDst = createScaledBitmap(bmpSrc, dstW, dstH,
						Bitmap.Config.ARGB_8888);
			}
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.Print("FittingWindow " + e.toString());
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Scales the image to cover w by h while keeping its aspect ratio, without cropping, so one
	 * side ends up larger than the window. Example: 4000x3000 into 800x800 gives 1066x800. A scale
	 * of exactly 1.0 copies to ARGB_8888, while real scaling keeps the source config.
	 */
	public static Bitmap FittingWindowFull(Bitmap bmpSrc, int w, int h,
			boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			int srcW = bmpSrc.getWidth();
			int srcH = bmpSrc.getHeight();
			int dstH;
			float scale;
			int dstW;
			if (srcW * h < srcH * w) {
				dstH = srcH * w / srcW;
				scale = (float) w / srcW;
				MTDebug.Print("scale=" + scale);
				dstW = w;
			} else {
				dstW = srcW * h / srcH;
				scale = (float) h / srcH;
				MTDebug.Print("scale=" + scale);
				dstH = h;
			}
			new Matrix().preScale(scale, scale);
			MTDebug.Print("srcW=" + srcW + " srcH=" + srcH + " scale=" + scale
					+ " w=" + w + " h=" + h);
			if (scale == 1.0F) {
				bmpDst = bmpSrc.copy(Bitmap.Config.ARGB_8888, true);
				MTDebug.Print("FittingWindow copy");
			} else {
				bmpDst = createScaledBitmap(bmpSrc, dstW, dstH,
						bmpSrc.getConfig());
			}
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.Print("FittingWindow " + e.toString());
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Returns only the cover scale that FittingWindowFull would use, without touching any pixels.
	 * Example: 4000x3000 for 800x800 gives 800 / 3000, about 0.267. If the integer division
	 * throws, the catch returns the initial 1.0.
	 */
	public static float FittingWindowFullSize(int srcW, int srcH, int w, int h) {
		float scale = 1.0F;
		try {
			if (srcW * h < srcH * w) {
				int dstH = srcH * w / srcW;
				scale = (float) w / srcW;
				MTDebug.Print("scale=" + scale);
			} else {
				int dstW = srcW * h / srcH;
				scale = (float) h / srcH;
				MTDebug.Print("scale=" + scale);
			}
			MTDebug.Print("srcW=" + srcW + " srcH=" + srcH + " scale=" + scale
					+ " w=" + w + " h=" + h);
			return scale;
		} catch (Exception e) {
			MTDebug.Print("FittingWindow " + e.toString());
			MTDebug.PrintError(e);
		}
		return scale;
	}

	/**
	 * Only ever shrinks. A source that already fits inside w by h is returned as the same object,
	 * neither copied nor recycled, even when recycleSrc is true. Otherwise w and h are replaced by
	 * the fitted size. Example: 3000x2000 into 1600x1600 becomes 1600x1066.
	 */
	public static Bitmap FittingWindowSave(Bitmap bmpSrc, int w, int h,
			boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			MTDebug.Print("FittingWindowSave w=" + w + " h=" + h + " srcW="
					+ bmpSrc.getWidth() + " srcH=" + bmpSrc.getHeight());
			if (bmpSrc.getWidth() <= w && bmpSrc.getHeight() <= h) {
				return bmpSrc;
			}
			int srcW = bmpSrc.getWidth();
			int srcH = bmpSrc.getHeight();
			if (srcW * h > srcH * w) {
				h = srcH * w / srcW;
				float scale = (float) w / srcW;
			} else {
				w = srcW * h / srcH;
				float scale = (float) h / srcH;
			}
			if (srcW == w && srcH == h) {
				bmpDst = bmpSrc.copy(MyData.mConfig, true);
				MTDebug.Print("FittingWindowSave copy");
			} else {
				bmpDst = createScaledBitmap(bmpSrc, w, h, bmpSrc.getConfig());
			}
			if (recycleSrc) {
				bmpSrc.recycle();
			}
			MTDebug.Print("w=" + bmpDst.getWidth() + " h=" + bmpDst.getHeight());
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		bmpSrc = bmpDst;
		return bmpSrc;
	}

	/**
	 * Stretches the image to exactly w by h without keeping the aspect ratio; when the sizes
	 * already match, it makes a mutable MyData.mConfig copy instead.
	 */
	public static Bitmap resize(Bitmap bmpSrc, int w, int h, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			if (w == bmpSrc.getWidth() && h == bmpSrc.getHeight()) {
				bmpDst = bmpSrc.copy(MyData.mConfig, true);
				MTDebug.Print("FittingWindow copy");
			} else {
				bmpDst = createScaledBitmap(bmpSrc, w, h, bmpSrc.getConfig());
			}
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Copies the pixels inside left, top, right, bottom into a new bitmap of that size in the
	 * source's config. An empty or inverted width is widened to 1 pixel and an inverted height to
	 * 1 row. A bottom equal to top keeps the height at 0, which makes createBitmap throw, so null
	 * is returned. Parts of the rectangle outside the source stay zero.
	 */
	public static Bitmap cut(Bitmap bmpSrc, int left, int top, int right,
			int bottom, boolean recycleSrc) {
		if (right <= left) {
			right = left + 1;
		}
		if (bottom < top) {
			bottom = top + 1;
		}
		int dstW = right - left;
		int dstH = bottom - top;
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(dstW, dstH, bmpSrc.getConfig());
			Canvas canvas = new Canvas(bmpDst);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(bmpSrc, new Rect(left, top, right, bottom),
					new Rect(0, 0, right - left, bottom - top), paint);
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	// Crops the centre part that has the aspect ratio w:h
	public static Bitmap cutBmpTemplate(Bitmap bmpSrc, int w, int h,
			boolean recycleSrc) {
		// Only the ratio of w to h matters, not their size. Example: a 1000x1000 source with w 4
		// and h 3 has a ratio of 1.333. The source is narrower than 1000 * 1.333, so top = (1000 -
		// 750) / 2 = 125, rows 125 to 875 are kept, and the result is 1000x750.
		float ratio = (float) w / h;
		Bitmap bmpDst;
		if (bmpSrc.getWidth() < bmpSrc.getHeight() * ratio) {
			int top = (int) (bmpSrc.getHeight() - bmpSrc.getWidth() / ratio) / 2;
			bmpDst = cut(bmpSrc, 0, top, bmpSrc.getWidth(),
					top + (bmpSrc.getHeight() - top * 2), recycleSrc);
		} else {
			int left = (int) (bmpSrc.getWidth() - ratio * bmpSrc.getHeight()) / 2;
			bmpDst = cut(bmpSrc, left, 0, left + (bmpSrc.getWidth() - left * 2),
					bmpSrc.getHeight(), recycleSrc);
		}
		return bmpDst;
	}

	/**
	 * Fills rect in bmp with one constant colour int, in place. bmp must be mutable and rect must
	 * lie inside it; otherwise setPixels throws, and nothing here catches that.
	 */
	public static boolean cutRectAlpha(Bitmap bmp, Rect rect) {
		int size = rect.width() * rect.height();
		int[] pixels = new int[size];
		for (int i = 0; i < size; i++) {
			pixels[i] = 285212927;
		}
		bmp.setPixels(pixels, 0, rect.width(), rect.left, rect.top,
				rect.width(), rect.height());
		return true;
	}

	/**
	 * Crops left, top, right, bottom and brings the crop to dstW by dstH. The horizontal scale
	 * dstW / (right - left) picks the path. A scale of exactly 1 draws the rectangle straight into
	 * the target in one step, stretching vertically if the heights differ. Otherwise the crop is
	 * first drawn into its own bitmap with the source offset by -left, -top. It is then scaled
	 * when resize is true, or returned at crop size when resize is false.
	 */
	public static Bitmap cutAndResizeRotate(Bitmap bmpSrc, int dstW, int dstH,
			int left, int top, int right, int bottom, boolean recycleSrc,
			boolean resize) {
		Bitmap bmpDst = null;
		try {
			MTDebug.Print("cutAndResizeRotate DstW=" + dstW + " DstH=" + dstH);
			MTDebug.Print("left=" + left + " top=" + top + " right" + right
					+ " bottom=" + bottom);
			MTDebug.Print("cutAndResizeRotate bmpw=" + bmpSrc.getWidth()
					+ " bmph=" + bmpSrc.getHeight());
			System.gc();
			float scale = (float) dstW / (right - left);
			if (scale == 1.0F) {
				bmpDst = Bitmap.createBitmap(dstW, dstH, bmpSrc.getConfig());
				Canvas canvas = new Canvas(bmpDst);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setDither(true);
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bmpSrc, new Rect(left, top, right, bottom),
						new Rect(0, 0, dstW, dstH), paint);
				if (recycleSrc) {
					bmpSrc.recycle();
				}
			} else {
				MTDebug.Print("cutAndResizeRotate bmp.getWidth() * bmp.getHeight() <= 900 * 900");
				Bitmap bmpCut = Bitmap.createBitmap(
						(right <= left ? left + 1 : right) - left,
						(bottom <= top ? top + 1 : bottom) - top,
						bmpSrc.getConfig());
				Canvas canvas = new Canvas(bmpCut);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setDither(true);
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bmpSrc, -left, -top, paint);
				// The config is read before the optional recycle, so it is still available for the
				// scaled copy.
				Bitmap.Config config = bmpSrc.getConfig();
				if (recycleSrc) {
					bmpSrc.recycle();
				}
				if (!resize) {
					bmpDst = bmpCut;
				} else {
					MTDebug.memeryUsed("cutAndResizeRotate0");
					if (scale != 1.0F) {
						bmpDst = createScaledBitmap(bmpCut, dstW, dstH, config);
						bmpCut.recycle();
					} else {
						MTDebug.Print("FittingWindow copy");
						bmpDst = bmpCut;
					}
					MTDebug.memeryUsed("cutAndResizeRotate1");
				}
			}
			System.gc();
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Rotates with filtering through Bitmap.createBitmap, which sizes the result to the bounding
	 * box of the turned image. The size therefore changes for any angle that is not a multiple of
	 * 180. An angle of 0 or 360 gives a mutable copy in the source's config.
	 */
	public static Bitmap rotate(Bitmap bmpSrc, float degress, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			if (degress != 0.0F && degress != 360.0F) {
				Matrix matrix = new Matrix();
				matrix.preRotate(degress);
				bmpDst = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(),
						bmpSrc.getHeight(), matrix, true);
			} else {
				bmpDst = bmpSrc.copy(bmpSrc.getConfig(), true);
				MTDebug.Print("FittingWindow copy");
			}
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Rotates by direct, then fits the rotated image inside w by h with FittingWindow, which
	 * recycles the rotated intermediate. A direct of 0 or 360 returns only a copy at the original
	 * size, without fitting.
	 */
	public static Bitmap rotateDirect(Bitmap bmpSrc, float direct, int w,
			int h, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			MTDebug.Print("rotateResize direct=" + direct);
			if (direct != 0.0F && direct != 360.0F) {
				Matrix matrix = new Matrix();
				if (direct != 0.0F) {
					MTDebug.Print("direct=" + direct);
					matrix.preRotate(direct);
					Bitmap bmpRotated = Bitmap.createBitmap(bmpSrc, 0, 0,
							bmpSrc.getWidth(), bmpSrc.getHeight(), matrix, true);
					if (recycleSrc) {
						bmpSrc.recycle();
						bmpSrc = null;
					}
					bmpDst = FittingWindow(bmpRotated, w, h, true);
				} else {
					bmpDst = null;
				}
				MTDebug.printConfig(bmpSrc, "rotate src");
				MTDebug.printConfig(bmpDst, "rotate bmpDst");
			} else {
				bmpDst = bmpSrc.copy(bmpSrc.getConfig(), true);
				MTDebug.Print("FittingWindow copy");
				if (recycleSrc) {
					bmpSrc.recycle();
				}
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Applies two rotations: direct before fitting into w by h, then degress on the fitted image,
	 * whose bounding box may exceed w by h. When direct is 0, only degress is applied and nothing
	 * is fitted. A degress of 0 or 360 returns a plain copy immediately, so direct and the fit are
	 * skipped as well.
	 */
	public static Bitmap rotateResize(Bitmap bmpSrc, float direct,
			float degress, int w, int h, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			MTDebug.Print("rotateResize direct=" + direct + " degress="
					+ degress);
			if (degress == 0.0F || degress == 360.0F) {
				bmpDst = bmpSrc.copy(bmpSrc.getConfig(), true);
				MTDebug.Print("FittingWindow copy");
				if (recycleSrc) {
					bmpSrc.recycle();
				}
				return bmpDst;
			}
			Matrix matrix = new Matrix();
			if (direct != 0.0F) {
				MTDebug.Print("direct=" + direct);
				matrix.preRotate(direct);
				Bitmap bmpRotated = Bitmap.createBitmap(bmpSrc, 0, 0,
						bmpSrc.getWidth(), bmpSrc.getHeight(), matrix, true);
				if (recycleSrc) {
					bmpSrc.recycle();
					bmpSrc = null;
				}
				Bitmap bmpFit = FittingWindow(bmpRotated, w, h, true);
				if (degress != 0.0F) {
					MTDebug.Print("degress=" + degress);
					// Resetting the shared matrix clears the direct rotation, so only degress is
					// applied to the fitted image.
					matrix.reset();
					matrix.preRotate(degress);
					bmpDst = Bitmap.createBitmap(bmpFit, 0, 0,
							bmpFit.getWidth(), bmpFit.getHeight(), matrix, true);
					bmpFit.recycle();
				} else {
					bmpDst = bmpFit;
				}
			} else {
				matrix.reset();
				matrix.preRotate(degress);
				bmpDst = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(),
						bmpSrc.getHeight(), matrix, true);
				if (recycleSrc) {
					bmpSrc.recycle();
					bmpSrc = null;
				}
			}
			MTDebug.printConfig(bmpSrc, "rotate src");
			MTDebug.printConfig(bmpDst, "rotate bmpDst");
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Draws a 90 degree clockwise turn into a new bitmap with width and height swapped. Rotating
	 * about the source centre leaves the image off target, and the translation moves it back.
	 * Example: for 200x100 the rotation covers x 50..150 and y -50..150. Translating by -50, +50
	 * gives 0..100 by 0..200, which fills the 100x200 target.
	 */
	public static Bitmap rotate90(Bitmap bmpSrc, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(bmpSrc.getHeight(), bmpSrc.getWidth(),
					bmpSrc.getConfig());
			Canvas canvas = new Canvas(bmpDst);
			Paint paint = new Paint();
			paint.setDither(false);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			Matrix matrix = new Matrix();
			int srcW = bmpSrc.getWidth();
			int srcH = bmpSrc.getHeight();
			matrix.preRotate(90.0F, srcW / 2, srcH / 2);
			matrix.postTranslate((srcH - srcW) / 2, -(srcH - srcW) / 2);
			canvas.drawBitmap(bmpSrc, matrix, paint);
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	// Rotates by angle and crops the largest centred rect that stays inside the image
	public static Bitmap rotateRect(Bitmap bmpSrc, float angle, float degress,
			boolean swapSize, boolean recycleSrc, boolean resize) {
		// rotate produces a larger bounding-box bitmap, and the negative offsetX and offsetY shift
		// coordinates measured on the unrotated source into it. The kept rectangle has the
		// source's aspect ratio, with its half diagonal sized so the corners stay inside the
		// rotated picture. Example: 100x100 at 45 degrees gives half sides of 35 and a rect of
		// 15..85, which lands at about 35..105 in the roughly 141-pixel rotated bitmap.
		Bitmap bmpDst = null;
		try {
			int srcW = bmpSrc.getWidth();
			int srcH = bmpSrc.getHeight();
			int midX = srcW / 2;
			int midY = srcH / 2;
			if (angle < 0.0F) {
				float positiveAngle = 360.0F + angle;
			}
			// diagonalAngle is the angle of the source diagonal, atan(srcH / srcW), in radians; it
			// is taken before the rotation angle is folded.
			float diagonalAngle = (float) Math.atan(1.0F * srcH / srcW);
			MTDebug.printAvilableMemery2("rotateRect0");
			bmpDst = rotate(bmpSrc, angle, false);
			MTDebug.printAvilableMemery2("rotateRect");
			if (recycleSrc) {
				bmpSrc.recycle();
			}
			Rect rect = new Rect();
			int offsetX = (srcW - bmpDst.getWidth()) / 2;
			int offsetY = (srcH - bmpDst.getHeight()) / 2;
			MTDebug.Print("angle=" + angle);
			// Folds the angle: the sign is removed, it is reduced to at most 360, then mirrored
			// into 0..180 and then 0..90. The crop rectangle below is computed from this folded
			// angle.
			if (angle < 0.0F) {
				angle = -1.0F * angle;
			}
			for (; angle > 360.0F; angle -= 360.0F) {
			}
			if (angle > 180.0F) {
				angle = 360.0F - angle;
			}
			if (angle > 90.0F) {
				angle = 180.0F - angle;
			}
			int halfW;
			int halfH;
			if (srcW < srcH) {
				int halfDiagonal = (int) (1.0F * srcW / 2.0F / Math
						.cos(diagonalAngle - angle * Math.PI / 180.0));
				halfW = (int) (halfDiagonal * Math.cos(diagonalAngle));
				halfH = (int) (halfDiagonal * Math.sin(diagonalAngle));
			} else {
				int halfDiagonal = (int) (1.0F * srcH / 2.0F / Math
						.cos(diagonalAngle + angle * Math.PI / 180.0
								- Math.PI / 2));
				halfW = (int) (halfDiagonal * Math.cos(diagonalAngle));
				halfH = (int) (halfDiagonal * Math.sin(diagonalAngle));
			}
			rect.set(midX - halfW, midY - halfH, halfW + midX, halfH + midY);
			int dstW;
			int dstH;
			if (swapSize) {
				dstW = srcH;
				dstH = srcW;
			} else {
				dstW = srcW;
				dstH = srcH;
			}
			// The rectangle is shifted into the rotated bitmap's coordinates and cropped. The
			// target size is the source size, or its swap when swapSize is set, and
			// cutAndResizeRotate recycles the rotated bitmap.
			bmpDst = cutAndResizeRotate(bmpDst, dstW, dstH,
					rect.left - offsetX, rect.top - offsetY, rect.right
							- offsetX, rect.bottom - offsetY, true, resize);
			// degress is a separate final rotation applied after the crop; 0 or 360 skips it, so
			// no extra copy is made.
			if (degress != 0.0F && degress != 360.0F) {
				bmpDst = rotate(bmpDst, degress, true);
			}
			return bmpDst;
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	// kind: 1 = left-right, 2 = up-down, 3 = both
	public static Bitmap mirror(Bitmap bmpSrc, int kind, boolean recycleSrc) {
		// Builds the flip as a matrix scale, and Bitmap.createBitmap produces a new, filtered
		// bitmap of the same size. Kind 3 flips both axes, which equals a 180 degree turn. Any
		// other kind returns null before the source is touched, so in that case the source is not
		// recycled.
		Bitmap mirrorPic = null;
		try {
			MTDebug.Print("mirror kind=" + kind);
			Matrix matrix = new Matrix();
			switch (kind) {
			case 1:
				matrix.preScale(-1.0F, 1.0F);
				break;
			case 2:
				matrix.preScale(1.0F, -1.0F);
				break;
			case 3:
				matrix.preScale(-1.0F, 1.0F);
				matrix.postScale(1.0F, -1.0F);
				break;
			default:
				return null;
			}
			if (bmpSrc.getConfig() == Bitmap.Config.RGB_565) {
				MTDebug.Print("mirror bmpSrc.getConfig() == Config.RGB_565");
			} else if (bmpSrc.getConfig() == Bitmap.Config.ARGB_8888) {
				MTDebug.Print("mirror bmpSrc.getConfig() == Config.ARGB_8888");
			}
			mirrorPic = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(),
					bmpSrc.getHeight(), matrix, true);
			if (mirrorPic.getConfig() == Bitmap.Config.RGB_565) {
				MTDebug.Print("mirror mirrorPic.getConfig() == Config.RGB_565");
			} else if (mirrorPic.getConfig() == Bitmap.Config.ARGB_8888) {
				MTDebug.Print("mirror mirrorPic.getConfig() == Config.ARGB_8888");
			}
			MTDebug.Print("mirrorPic w=" + mirrorPic.getWidth() + " h="
					+ mirrorPic.getHeight());
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return mirrorPic;
	}

	/**
	 * Scales by scale and rotates by degress in one Bitmap.createBitmap call; because the scaling
	 * is uniform, the order of preRotate and preScale does not change the result. A scale of 1
	 * with no rotation gives a mutable MyData.mConfig copy. The source is never recycled.
	 */
	public static Bitmap rotateAndResize(Bitmap bmpSrc, float degress,
			float scale) {
		Bitmap bmpDst = null;
		try {
			Matrix matrix = new Matrix();
			matrix.preRotate(degress);
			matrix.preScale(scale, scale);
			if (scale == 1.0F && (degress == 0.0F || degress == 360.0F)) {
				bmpDst = bmpSrc.copy(MyData.mConfig, true);
				MTDebug.Print("FittingWindow copy");
			} else {
				bmpDst = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(),
						bmpSrc.getHeight(), matrix, true);
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Multiplies both sides by scale and truncates, keeping at least 1 pixel per side. Example: a
	 * width of 333 at 0.5 becomes 166. A scale of exactly 1 gives a mutable MyData.mConfig copy
	 * instead of a redraw.
	 */
	public static Bitmap scale(Bitmap bmpSrc, float scale, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			if (scale == 1.0F) {
				bmpDst = bmpSrc.copy(MyData.mConfig, true);
				MTDebug.Print("FittingWindow copy");
			} else {
				int dstW = (int) (bmpSrc.getWidth() * scale);
				int dstH = (int) (bmpSrc.getHeight() * scale);
				if (dstW < 1) {
					dstW = 1;
				}
				if (dstH < 1) {
					dstH = 1;
				}
				MTDebug.Print("TEMP", "__________scale dstW=" + dstW + " dstH="
						+ dstH + " srcW=" + bmpSrc.getWidth() + " h="
						+ bmpSrc.getHeight() + " scale=" + scale);
				bmpDst = createScaledBitmap(bmpSrc, dstW, dstH,
						bmpSrc.getConfig());
			}
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	// Like scale, but rounds the target size up
	public static Bitmap scalePingTu(Bitmap bmpSrc, float scale,
			boolean recycleSrc) {
		// Adding 0.99 before truncating rounds up any fraction above 0.01 while leaving exact
		// products as they are. Example: 333 at 0.5 gives 167.49, so 167; 200 at 0.5 gives 100.99,
		// so 100. Each side is at least 1.
		Bitmap bmpDst = null;
		try {
			if (scale == 1.0F) {
				bmpDst = bmpSrc.copy(MyData.mConfig, true);
				MTDebug.Print("FittingWindow copy");
			} else {
				int dstW = (int) (bmpSrc.getWidth() * scale + 0.99F);
				int dstH = (int) (bmpSrc.getHeight() * scale + 0.99F);
				bmpDst = createScaledBitmap(bmpSrc, dstW < 1 ? 1 : dstW,
						dstH >= 1 ? dstH : 1, bmpSrc.getConfig());
			}
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Redraws the source into a new mutable bitmap of the same size, with the source's own config;
	 * the source is not recycled.
	 */
	public static Bitmap toARGB(Bitmap bmpSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
					bmpSrc.getConfig());
			Canvas canvas = new Canvas(bmpDst);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(bmpSrc, 0.0F, 0.0F, paint);
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Draws the source through a colour matrix with saturation 0, which turns each pixel grey,
	 * into a new bitmap with the source's config; the source is kept.
	 */
	public static Bitmap gray(Bitmap bmpSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
					bmpSrc.getConfig());
			Canvas canvas = new Canvas(bmpDst);
			Paint paint = new Paint();
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0.0F);
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			paint.setAntiAlias(true);
			canvas.drawBitmap(bmpSrc, 0.0F, 0.0F, paint);
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * value scales saturation: 0 gives grey, 1 leaves colours unchanged and values above 1
	 * strengthen them. The result is a new bitmap with the source's config.
	 */
	public static Bitmap saturation(Bitmap bmpSrc, float value,
			boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
					bmpSrc.getConfig());
			if (bmpDst.getConfig() == Bitmap.Config.RGB_565) {
				MTDebug.Print("saturation bmpDst.getConfig() == Config.RGB_565");
			} else if (bmpDst.getConfig() == Bitmap.Config.ARGB_8888) {
				MTDebug.Print("saturation bmpDst.getConfig() == Config.ARGB_8888");
			}
			Canvas canvas = new Canvas(bmpDst);
			Paint paint = new Paint();
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(value);
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			paint.setAntiAlias(true);
			paint.setDither(false);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bmpSrc, 0.0F, 0.0F, paint);
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	// channel: 0 = red, 1 = green, 2 = blue
	public static Bitmap colorRGB(Bitmap bmpSrc, int channel, float value) {
		// Multiplies a single channel by value through a colour-matrix scale, so 0.5 halves red
		// when channel is 0. A channel outside 0..2 leaves the matrix as the identity, and the
		// result is a plain copy. The source is not recycled.
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
					bmpSrc.getConfig());
			Canvas canvas = new Canvas(bmpDst);
			Paint paint = new Paint();
			ColorMatrix matrix = new ColorMatrix();
			if (channel == 0) {
				matrix.setScale(value, 1.0F, 1.0F, 255.0F);
			} else if (channel == 1) {
				matrix.setScale(1.0F, value, 1.0F, 255.0F);
			} else if (channel == 2) {
				matrix.setScale(1.0F, 1.0F, value, 255.0F);
			}
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			paint.setAntiAlias(true);
			paint.setDither(false);
			canvas.drawBitmap(bmpSrc, 0.0F, 0.0F, paint);
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Multiplies red, green and blue by value and keeps alpha. The filter clamps results at 255,
	 * so 1.2 turns 100 into 120 and 240 into 255. A negative value is replaced by 1.0, which
	 * leaves the image unchanged.
	 */
	public static Bitmap bright(Bitmap bmpSrc, float value, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
					bmpSrc.getConfig());
			Canvas canvas = new Canvas(bmpDst);
			if (value < 0.0F) {
				value = 1.0F;
			}
			Paint paint = new Paint();
			ColorMatrix matrix = new ColorMatrix();
			matrix.set(new float[] { value, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
					value, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, value, 0.0F, 0.0F,
					0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			paint.setAntiAlias(true);
			paint.setDither(false);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bmpSrc, 0.0F, 0.0F, paint);
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Maps level onto a gain around mid-grey. Level 50 gives value 0, factor 1 and offset 0, so
	 * nothing changes. Lower levels are linear: level 0 gives value -60, x = 50.8, factor 0.4 and
	 * offset 38.1. Higher levels use DELTA_INDEX: level 100 gives value 60, entry 1.6, x = 330.2,
	 * factor 2.6 and offset -101.6. value must stay within the table's 0..100, so level can be at
	 * most 134; a larger level throws inside the try and the undrawn destination is returned.
	 */
	public static Bitmap contrast(Bitmap bmpSrc, int level, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
					bmpSrc.getConfig());
			Canvas canvas = new Canvas(bmpDst);
			Paint paint = new Paint();
			ColorMatrix matrix = new ColorMatrix();
			int value = (level * 3 / 5 - 30) * 2;
			float x;
			if (value < 0) {
				x = value * 1.0F / 100.0F * 127.0F + 127.0F;
			} else {
				float fraction = value % 1;
				float delta;
				if (fraction == 0.0F) {
					delta = DELTA_INDEX[value];
				} else {
					float lower = DELTA_INDEX[value << 0] * (1.0F - fraction);
					delta = DELTA_INDEX[(value << 0) + 1] * fraction + lower;
				}
				x = delta * 127.0F + 127.0F;
			}
			float factor = x / 127.0F;
			// Each colour row multiplies its own channel by factor and adds (127 - x) / 2, while
			// the alpha row keeps alpha.
			matrix.set(new float[] { factor, 0.0F, 0.0F, 0.0F,
					(127.0F - x) * 0.5F, 0.0F, factor, 0.0F, 0.0F,
					(127.0F - x) * 0.5F, 0.0F, 0.0F, factor, 0.0F,
					(127.0F - x) * 0.5F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
					0.0F, 0.0F, 0.0F, 1.0F });
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			paint.setAntiAlias(true);
			paint.setDither(false);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bmpSrc, 0.0F, 0.0F, paint);
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	/**
	 * Rotates hue by degree, clamped to -180..180. At 0 degrees cos is 1 and sin is 0, so each
	 * diagonal term becomes 1, the off-diagonal terms cancel to 0, and the matrix is the identity.
	 * Alpha is kept, and the source is recycled only on request.
	 */
	public static Bitmap hue(Bitmap bmpSrc, float degree, boolean recycleSrc) {
		Bitmap bmpDst = null;
		try {
			bmpDst = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
					bmpSrc.getConfig());
			Canvas canvas = new Canvas(bmpDst);
			Paint paint = new Paint();
			ColorMatrix matrix = new ColorMatrix();
			float radian = (float) (Math.min(180.0F, Math.max(-180.0F, degree))
					/ 180.0F * Math.PI);
			float cos = (float) Math.cos(radian);
			float sin = (float) Math.sin(radian);
			matrix.set(new float[] {
					(1.0F - 0.213F) * cos + 0.213F + -0.213F * sin,
					-0.715F * cos + 0.715F + -0.715F * sin,
					-0.072F * cos + 0.072F + (1.0F - 0.072F) * sin, 0.0F, 0.0F,
					-0.213F * cos + 0.213F + 0.143F * sin,
					(1.0F - 0.715F) * cos + 0.715F + 0.14F * sin,
					-0.072F * cos + 0.072F + -0.283F * sin, 0.0F, 0.0F,
					-(1.0F - 0.213F) * sin + (-0.213F * cos + 0.213F),
					0.715F * sin + (-0.715F * cos + 0.715F),
					sin * 0.072F + (cos * (1.0F - 0.072F) + 0.072F), 0.0F,
					0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			paint.setAntiAlias(true);
			paint.setDither(false);
			canvas.drawBitmap(bmpSrc, 0.0F, 0.0F, paint);
			if (recycleSrc) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return bmpDst;
	}

	// Draws the centre of the bitmap into rect, widening it first if it is too narrow
	public static boolean drawBmpMidToCanvas(Canvas canvas, Bitmap bmp,
			Rect rect) {
		// Example: a 100x300 bitmap drawn into a 200x200 rect is first resized to 200x600; dw is 0
		// and dh is 200, so rows 200..400 are drawn. The temporary resized copy is recycled after
		// drawing, and the caller's bitmap is left alone. The source edges are clamped to the
		// bitmap, and the method returns true even on failure.
		try {
			boolean resized;
			if (bmp.getWidth() < rect.width()) {
				int newHeight = bmp.getHeight() * rect.width() / bmp.getWidth();
				bmp = resize(bmp, rect.width(), newHeight, false);
				resized = true;
			} else {
				resized = false;
			}
			int dw = (bmp.getWidth() - rect.width()) / 2;
			int dh = (bmp.getHeight() - rect.height()) / 2;
			MTDebug.Print("TEMP", "drawBmpMidToCanvas  dw=" + dw + " dh=" + dh
					+ " rect=" + rect + " bmp W=" + bmp.getWidth() + " h="
					+ bmp.getHeight());
			int right = rect.width() + dw;
			int srcRight = right > bmp.getWidth() ? bmp.getWidth() : right;
			int bottom = rect.height() + dh;
			int srcBottom = bottom > bmp.getHeight() ? bmp.getHeight() : bottom;
			canvas.drawBitmap(bmp, new Rect(dw, dh, srcRight, srcBottom), rect,
					null);
			if (resized) {
				bmp.recycle();
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}

	/**
	 * Works like the two-argument LoadAssertsPic, but the flag chooses the config instead of
	 * MyData.mConfig: ARGB_8888 when true, RGB_565 otherwise.
	 */
	public static Bitmap LoadAssertsPic(String strPathName,
			AssetManager assetManager, boolean argb8888) {
		Bitmap bmpSrc = null;
		try {
			long ti = System.currentTimeMillis();
			MTDebug.Print("LoadAssertsPic path=" + strPathName);
			InputStream is = assetManager.open(strPathName);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = false;
			if (argb8888) {
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			} else {
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			bmpSrc = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			MTDebug.Print("LoadAssertsPic time="
					+ (System.currentTimeMillis() - ti));
		} catch (IOException e) {
			MTDebug.PrintError(e);
		}
		return bmpSrc;
	}

	/**
	 * Recycles bmp only when it is non-null and not yet recycled, and returns true only in that
	 * case, so a second call on the same bitmap just returns false.
	 */
	public static boolean SafeRelease(Bitmap bmp) {
		boolean released;
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			released = true;
		} else {
			released = false;
		}
		return released;
	}

	// Converts an NV21 camera frame to ARGB pixels
	public static void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width,
			int height) {
		// rgb must hold width * height ints. yuv420sp must hold width * height luma bytes followed
		// by the interleaved chroma plane at half resolution. Each pair of rows shares one chroma
		// row, and each even column reads a new V then U pair, which serves two pixels. The
		// products carry 10 fractional bits, so clamping to 0..262143 keeps each channel within
		// 0..255 after the shift by 10.
		int frameSize = width * height;
		int yp = 0;
		for (int row = 0; row < height; row++) {
			int uvp = frameSize + (row >> 1) * width;
			int u = 0;
			int v = 0;
			for (int col = 0; col < width; col++) {
				int y = (yuv420sp[yp] & 0xff) - 16;
				if (y < 0) {
					y = 0;
				}
				if ((col & 1) == 0) {
					v = (yuv420sp[uvp++] & 0xff) - 128;
					u = (yuv420sp[uvp++] & 0xff) - 128;
				}
				int y1192 = y * 1192;
				int r = y1192 + v * 1634;
				int g = y1192 - v * 833 - u * 400;
				int b = y1192 + u * 2066;
				if (r < 0) {
					r = 0;
				} else if (r > 262143) {
					r = 262143;
				}
				if (g < 0) {
					g = 0;
				} else if (g > 262143) {
					g = 262143;
				}
				if (b < 0) {
					b = 0;
				} else if (b > 262143) {
					b = 262143;
				}
				// Adding -16777216, which is 0xFF000000 as an int, sets alpha to 255; the channels
				// occupy separate bits, so the additions act as a bitwise OR.
				rgb[yp] = (b >> 10) + ((g >> 10 << 8) + ((r >> 10 << 16) - 16777216));
				yp++;
			}
		}
	}

	// Converts the centred square of an NV21 camera frame to ARGB pixels
	public static int[] decodeYUV420SPMid(byte[] yuv420sp, int width, int height) {
		// Returns the centred square of the frame as packed ARGB, with a side of min(width,
		// height). Example: 640x480 uses columns 80..560 of every row, giving 480 * 480 ints;
		// 480x640 uses rows 80..560 at full width.
		int frameSize = width * height;
		int startX;
		int endX;
		int[] rgb;
		int row;
		int endY;
		if (width > height) {
			row = 0;
			endY = height;
			startX = (width - height) / 2;
			endX = startX + height;
			rgb = new int[height * height];
		} else {
			row = (height - width) / 2;
			endY = row + width;
			rgb = new int[width * width];
			startX = 0;
			endX = width;
		}
		int index = 0;
		for (; row < endY; row++) {
			// startX - startX % 2 rounds the chroma start down to an even column, because each
			// chroma pair belongs to an even-odd column pair.
			int uvp = startX - startX % 2 + ((row >> 1) * width + frameSize);
			int yp = row * width + startX;
			int u = 0;
			int v = 0;
			for (int col = startX; col < endX; col++) {
				int y = (yuv420sp[yp] & 0xff) - 16;
				if (y < 0) {
					y = 0;
				}
				if ((col & 1) == 0) {
					v = (yuv420sp[uvp++] & 0xff) - 128;
					u = (yuv420sp[uvp++] & 0xff) - 128;
				}
				int y1192 = y * 1192;
				int r = y1192 + v * 1634;
				int g = y1192 - v * 833 - u * 400;
				int b = y1192 + u * 2066;
				if (r < 0) {
					r = 0;
				} else if (r > 262143) {
					r = 262143;
				}
				if (g < 0) {
					g = 0;
				} else if (g > 262143) {
					g = 262143;
				}
				if (b < 0) {
					b = 0;
				} else if (b > 262143) {
					b = 262143;
				}
				rgb[index] = (b >> 10) + ((g >> 10 << 8) + ((r >> 10 << 16) - 16777216));
				index++;
				yp++;
			}
		}
		return rgb;
	}

	/**
	 * Reads the orientation first, decodes a preview below 600x600, then applies the matching
	 * rotate or mirror, recycling each intermediate. Example: a 3264x2448 photo halves to
	 * 1632x1224, 816x612 and then 408x306, a sample size of 8. Returns null when the decode
	 * produces no bitmap; the orientation step is skipped below API level 5.
	 */
	public static Bitmap loadPic(String picPath, Context context,
			Bitmap.Config config) {
		Bitmap timeBitmap = null;
		try {

			String strOrival = "1";
			if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
				strOrival = VerifyMothod.getJpgOrit(picPath);
			}
			// MyPro.stringToInt turns the orientation string into the code the switch uses, and
			// unknown codes reach default, which returns the bitmap as decoded.
			int orientation = MyPro.stringToInt(strOrival);

			Bitmap bmpSrc = null;

			try {

				bmpSrc = PreviewBigPic(picPath, 600, 600, config);
			} catch (Exception e) {
				MTDebug.PrintError(e);

				// Fallback decode after an exception in the sampled load. OpenPic samples it down
				// towards 1200x1200.
				bmpSrc = OpenPic(picPath, 1200, 1200);
				MTDebug.PrintError("loadPic bmpSrc = BitmapFactory.decodeFile(MyData.strPicPath,opt)");
			}

			if (bmpSrc == null) {
				MTDebug.PrintError("loadPic bmpSrc=null");
				return null;
			} else {
				switch (orientation) {

				case 8:
					timeBitmap = rotate(bmpSrc, 270, true);
					break;

				// Mirrors left-right and then rotates by 90 degrees, the same sequence the
				// fall-through from case 7 into case 6 gives in PreviewBigPicTemplate.
				case 7:
					bmpSrc = mirror(bmpSrc, 1, true);
					timeBitmap = rotate(bmpSrc, 90, true);
					break;

				case 6:

					timeBitmap = rotate(bmpSrc, 90, true);
					break;
				case 5:

					bmpSrc = rotate(bmpSrc, 90, true);
					timeBitmap = mirror(bmpSrc, 1, true);

					break;

				case 4:

					timeBitmap = mirror(bmpSrc, 2, true);
					break;
				case 3:
					timeBitmap = rotate(bmpSrc, 180, true);
					break;

				case 2:

					timeBitmap = mirror(bmpSrc, 1, true); // 镜像
					// 镜像1 = 左右镜像
					// 镜像2 = 上下镜像
					break;
				case 1:
				default:
					timeBitmap = bmpSrc;
					break;
				}
			}
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return timeBitmap;
	}

}
