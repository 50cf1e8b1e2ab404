package com.htc.camera.imaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;

import com.htc.camera.AspectRatio;
import com.htc.camera.LOG;
import com.htc.camera.Resolution;
import com.htc.camera.io.Path;

/**
 * Utility methods for images : bitmap rotation, JPEG information, size selection and coordinate
 * mapping.
 */
public final class ImageUtility
{
	private static final String TAG = "ImageUtility";
	
	/**
	 * EXIF tags describing the layout of image data, they are not extracted for copying to another
	 * image.
	 */
	private static final List<String> EXIF_LAYOUT_TAGS = Arrays.asList(
			ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH,
			ExifInterface.TAG_PIXEL_X_DIMENSION, ExifInterface.TAG_PIXEL_Y_DIMENSION,
			ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT, ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH,
			ExifInterface.TAG_STRIP_OFFSETS, ExifInterface.TAG_STRIP_BYTE_COUNTS);
	
	/**
	 * Usage of image (menu icon).
	 */
	public enum ImageUsage
	{
		EXPANDABLE_MENU,
		POPUP_MENU,
	}
	
	// Constructor.
	private ImageUtility()
	{}
	
	/**
	 * Flip bitmap horizontally.
	 * @param bitmap Source bitmap.
	 * @return New flipped bitmap, or null if no source.
	 */
	public static Bitmap bitmapFlipX(Bitmap bitmap)
	{
		if(bitmap == null)
			return null;
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		// Scale -1 mirrors around x = 0, and createBitmap shifts the result back into positive
		// bounds.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Convert list of camera sizes.
	 */
	public static List<Size> cameraSizeListToSizeList(List<Camera.Size> sizes)
	{
		// Null input gives null, not an empty list.
		if(sizes == null)
			return null;
		List<Size> result = new ArrayList<Size>(sizes.size());
		for(Camera.Size size : sizes)
			result.add(new Size(size));
		return result;
	}
	
	/**
	 * Convert list of resolutions.
	 */
	public static List<Size> resolutionListToSizeList(List<Resolution> resolutions)
	{
		if(resolutions == null)
			return null;
		List<Size> result = new ArrayList<Size>(resolutions.size());
		for(Resolution resolution : resolutions)
			result.add(new Size(resolution.getWidth(), resolution.getHeight()));
		return result;
	}
	
	/**
	 * Extract all EXIF attributes (except image layout ones) from JPEG data.
	 * @return Tag name to value table, or null if data cannot be read.
	 */
	public static Hashtable<String, String> extractExif(byte[] jpeg)
	{
		List<String> tags = new ArrayList<String>();
		// Reflection collects every TAG_ string constant the running platform defines.
		for(Field field : ExifInterface.class.getFields())
		{
			if(field.getName().startsWith("TAG_") && field.getType() == String.class && Modifier.isStatic(field.getModifiers()))
			{
				try
				{
					String tag = (String)field.get(null);
					// Several constants can share the same tag name, so duplicates are skipped.
					if(!EXIF_LAYOUT_TAGS.contains(tag) && !tags.contains(tag))
						tags.add(tag);
				}
				catch(IllegalAccessException ex)
				{}
			}
		}
		return extractExif(tags, jpeg);
	}
	
	/**
	 * Extract given EXIF attributes from JPEG data.
	 * @return Tag name to value table (only tags which exist), or null if data cannot be read.
	 */
	public static Hashtable<String, String> extractExif(Collection<String> tags, byte[] jpeg)
	{
		ExifInterface exif = openExif(jpeg);
		// Null tags give null even when the JPEG is readable.
		if(exif == null || tags == null)
			return null;
		Hashtable<String, String> result = new Hashtable<String, String>();
		for(String tag : tags)
		{
			String value = exif.getAttribute(tag);
			if(value != null)
				result.put(tag, value);
		}
		return result;
	}
	
	/**
	 * Find the nearest camera size.
	 * @param selectLarger Null to select from all sizes, true to select from sizes not smaller than
	 * given size, false from sizes not larger than it.
	 */
	public static Camera.Size findNearestSize(int width, int height, List<Camera.Size> sizes, Boolean selectLarger)
	{
		return findNearestSize(width, height, sizes, null, selectLarger);
	}
	
	/**
	 * Find the nearest camera size with given aspect ratio.
	 * @param aspectRatio Aspect ratio, or null for all ratios.
	 * @param selectLarger Null to select from all sizes, true to select from sizes not smaller than
	 * given size, false from sizes not larger than it.
	 * @return Nearest size, or null if no size matches.
	 */
	public static Camera.Size findNearestSize(int width, int height, List<Camera.Size> sizes, AspectRatio aspectRatio, Boolean selectLarger)
	{
		if(sizes == null)
			return null;
		Camera.Size result = null;
		int minDistance = Integer.MAX_VALUE;
		for(Camera.Size size : sizes)
		{
			// AspectRatio.Unknown works the same as null: no filter.
			if(aspectRatio != null && aspectRatio != AspectRatio.Unknown && AspectRatio.getAspectRatio(size) != aspectRatio)
				continue;
			int distance = getSizeDistance(width, height, size.width, size.height, selectLarger);
			// The strict comparison keeps the first of equal distances. A rejected size has
			// distance MAX_VALUE and never beats the start value, so the result is null when
			// nothing qualifies.
			if(distance < minDistance)
			{
				minDistance = distance;
				result = size;
			}
		}
		return result;
	}
	
	/**
	 * Find the nearest size.
	 * @param selectLarger True to select from sizes not smaller than given size, false from sizes
	 * not larger than it.
	 * @return Nearest size, or null if no size matches.
	 */
	public static Size findNearestSize(Size size, List<Size> sizes, boolean selectLarger)
	{
		if(size == null || sizes == null)
			return null;
		Size result = null;
		int minDistance = Integer.MAX_VALUE;
		for(Size candidate : sizes)
		{
			int distance = getSizeDistance(size.width, size.height, candidate.width, candidate.height, selectLarger);
			if(distance < minDistance)
			{
				minDistance = distance;
				result = candidate;
			}
		}
		return result;
	}
	
	// Get distance between sizes, Integer.MAX_VALUE if candidate is not allowed.
	private static int getSizeDistance(int width, int height, int candidateWidth, int candidateHeight, Boolean selectLarger)
	{
		if(selectLarger != null)
		{
			// Both dimensions must pass. A size that is wider but shorter is neither larger nor
			// smaller and is rejected in both modes.
			boolean larger = (candidateWidth >= width && candidateHeight >= height);
			boolean smaller = (candidateWidth <= width && candidateHeight <= height);
			if(selectLarger ? !larger : !smaller)
				return Integer.MAX_VALUE;
		}
		// This is Manhattan distance. For a 1280x720 target, 1920x1080 scores 640 + 360 = 1000.
		return Math.abs(candidateWidth - width) + Math.abs(candidateHeight - height);
	}
	
	/**
	 * Get orientation of JPEG image from its EXIF.
	 * @return Orientation in degrees (0, 90, 180, 270).
	 */
	public static int getJpegImageOrientation(byte[] jpeg)
	{
		ExifInterface exif = openExif(jpeg);
		if(exif == null)
			return 0;
		// Mirrored orientations are reduced to their rotation and the mirroring is dropped.
		// FLIP_HORIZONTAL and unknown values give 0.
		switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
			case ExifInterface.ORIENTATION_TRANSPOSE:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
			case ExifInterface.ORIENTATION_TRANSVERSE:
				return 270;
			default:
				return 0;
		}
	}
	
	/**
	 * Get pixel size of encoded image.
	 * @return Image size, or null if data cannot be decoded.
	 */
	public static Size getPixelSize(byte[] image)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded and no bitmap is allocated. outWidth and outHeight receive
		// the size.
		options.inJustDecodeBounds = true;
		if(image != null)
			BitmapFactory.decodeByteArray(image, 0, image.length, options);
		return getPixelSize(options);
	}
	
	/**
	 * Get pixel size of image file.
	 * @return Image size, or null if file cannot be decoded.
	 */
	public static Size getPixelSize(Path filePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if(filePath != null)
			BitmapFactory.decodeFile(filePath.getFullPath(), options);
		return getPixelSize(options);
	}
	
	// Get decoded size.
	private static Size getPixelSize(BitmapFactory.Options options)
	{
		// This check covers both null input, where options stay untouched, and data that cannot be
		// decoded.
		if(options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		return new Size(options.outWidth, options.outHeight);
	}
	
	/**
	 * Get bounds of content stretched into container with its aspect ratio kept, centered in
	 * container.
	 * @param fill True to cover whole container (content may exceed it), false to fit inside
	 * container.
	 */
	public static Rect getRatioStretchBounds(Rect container, Size contentSize, boolean fill)
	{
		return getRatioStretchBounds(container.left, container.top, container.width(), container.height(), contentSize.width, contentSize.height, fill);
	}
	
	/**
	 * Get bounds of content stretched into container with its aspect ratio kept, centered in
	 * container.
	 * @param fill True to cover whole container (content may exceed it), false to fit inside
	 * container.
	 */
	public static Rect getRatioStretchBounds(int left, int top, int containerWidth, int containerHeight, int contentWidth, int contentHeight, boolean fill)
	{
		return getRatioStretchBounds(left, top, containerWidth, containerHeight, contentWidth, contentHeight, fill, new Rect());
	}
	
	/**
	 * Get bounds of content stretched into container with its aspect ratio kept, centered in
	 * container.
	 * @param result Rectangle to receive the bounds.
	 * @return The result rectangle.
	 */
	public static Rect getRatioStretchBounds(int left, int top, int containerWidth, int containerHeight, int contentWidth, int contentHeight, boolean fill, Rect result)
	{
		Size size = getRatioStretchSize(containerWidth, containerHeight, contentWidth, contentHeight, fill);
		// Centering uses integer division. With fill, the size may exceed the container, so x or y
		// can lie before left or top. Example: fitting 4:3 content in 1000x1000 gives 1000x750 at
		// y 125.
		int x = left + (containerWidth - size.width) / 2;
		int y = top + (containerHeight - size.height) / 2;
		result.set(x, y, x + size.width, y + size.height);
		return result;
	}
	
	/**
	 * Get size of content stretched to fit inside given maximum size with its aspect ratio kept.
	 */
	public static Size getRatioStretchSize(Size maxSize, Size contentSize)
	{
		return getRatioStretchSize(maxSize.width, maxSize.height, contentSize.width, contentSize.height, false);
	}
	
	/**
	 * Get size of content stretched into container with its aspect ratio kept.
	 * @param fill True to cover whole container, false to fit inside container.
	 */
	public static Size getRatioStretchSize(int containerWidth, int containerHeight, int contentWidth, int contentHeight, boolean fill)
	{
		return getRatioStretchSize(containerWidth, containerHeight, contentWidth, contentHeight, fill, new Size());
	}
	
	/**
	 * Get size of content stretched into container with its aspect ratio kept.
	 * @param result Size to receive the stretched size.
	 * @return The result size.
	 */
	public static Size getRatioStretchSize(int containerWidth, int containerHeight, int contentWidth, int contentHeight, boolean fill, Size result)
	{
		// Non-positive content size falls back to the container size.
		if(contentWidth <= 0 || contentHeight <= 0)
		{
			result.set(containerWidth, containerHeight);
			return result;
		}
		// compare content ratio with container ratio by cross multiplication
		boolean widerContent = ((long)contentWidth * containerHeight > (long)containerWidth * contentHeight);
		if(widerContent != fill)
			result.set(containerWidth, (int)((long)containerWidth * contentHeight / contentWidth));
		else
			result.set((int)((long)containerHeight * contentWidth / contentHeight), containerHeight);
		return result;
	}
	
	/**
	 * Map rectangle from camera area coordinates (-1000 ~ 1000) to normalized coordinates (0 ~ 1).
	 */
	public static RectF mapFromCameraArea(Rect area)
	{
		// The mapping is v' = (v + 1000) / 2000. So -1000 becomes 0, 0 becomes 0.5 and 1000
		// becomes 1.
		return new RectF((area.left + 1000) / 2000f, (area.top + 1000) / 2000f, (area.right + 1000) / 2000f, (area.bottom + 1000) / 2000f);
	}
	
	/**
	 * Map rectangle from normalized coordinates (0 ~ 1) to camera area coordinates (-1000 ~ 1000).
	 */
	public static Rect mapToCameraArea(RectF rect)
	{
		// The values are rounded but not clamped. 0.25 becomes -500, and inputs outside 0 to 1
		// fall outside -1000 to 1000.
		return new Rect(Math.round(rect.left * 2000) - 1000, Math.round(rect.top * 2000) - 1000, Math.round(rect.right * 2000) - 1000, Math.round(rect.bottom * 2000) - 1000);
	}
	
	// Open EXIF of JPEG data.
	private static ExifInterface openExif(byte[] jpeg)
	{
		if(jpeg == null)
			return null;
		try
		{
			return new ExifInterface(new ByteArrayInputStream(jpeg));
		}
		catch(Throwable ex)
		{
			LOG.E(TAG, "openExif() - Cannot read EXIF", ex);
			return null;
		}
	}
	
	/**
	 * Recycle bitmap of drawable.
	 */
	public static void recycleDrawable(Drawable drawable)
	{
		if(drawable instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			// Already recycled bitmaps are skipped, so calling this twice is harmless.
			if(bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}
	
	/**
	 * Rotate bitmap clockwise, the source bitmap is kept.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees)
	{
		return rotateBitmap(bitmap, degrees, false);
	}
	
	/**
	 * Rotate bitmap clockwise.
	 * @param recycleSource True to recycle source bitmap after rotation.
	 * @return Rotated bitmap, or source bitmap if no rotation needed.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycleSource)
	{
		// Multiples of 360, including negative ones, return the source as is. Negative degrees
		// rotate counterclockwise.
		if(bitmap == null || degrees % 360 == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may return the source itself, which must not be recycled then.
		if(recycleSource && result != bitmap)
			bitmap.recycle();
		return result;
	}
	
	/**
	 * Convert YVU 4:2:0 semi-planar (NV21) frame to bitmap.
	 * @param degrees Clockwise rotation.
	 * @param flipX True to flip image horizontally.
	 */
	public static Bitmap yvu420spToBitmap(byte[] data, int width, int height, int degrees, boolean flipX)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The full frame goes through a quality-100 JPEG round trip. data must be NV21 of width x
		// height.
		if(!new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 100, stream))
		{
			LOG.E(TAG, "yvu420spToBitmap() - Cannot convert frame");
			return null;
		}
		byte[] jpeg = stream.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if(bitmap != null && flipX)
		{
			Bitmap flipped = bitmapFlipX(bitmap);
			// The unflipped decode is recycled once the flipped copy exists.
			bitmap.recycle();
			bitmap = flipped;
		}
		// This recycles the intermediate bitmap. A failed decode passes through as null.
		return rotateBitmap(bitmap, degrees, true);
	}
}
