/*
 * Builds small Bitmap thumbnails from image, video and ZOE files on disk and from JPEG bytes in
 * memory. File requests go through createRotatedThumbnailImage, which picks a source by MediaType
 * and may then rotate the result. Every JPEG and ZOE path ends in the int-size
 * createJpegThumbnailWithOrientation, which downsamples while decoding, then scales or crops to
 * the requested box, then rotates. Bad arguments either throw IllegalArgumentException or yield
 * null, depending on the entry point.
 */
package com.htc.camera.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.htc.camera.CameraApplication;
import com.htc.camera.LOG;
import com.htc.camera.MediaDataRetriever;
import com.htc.camera.debug.Debugger;

import java.lang.reflect.Method;

public final class ThumbnailUtility {
	
    /**
     * MEDIA_TYPE_UNKNOWN matches no case in createRotatedThumbnailImage, so it yields a null
     * thumbnail there.
     */
    public enum MediaType {MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO, MEDIA_TYPE_ZOE_VIDEO, MEDIA_TYPE_ZOE_IMAGE, MEDIA_TYPE_UNKNOWN}
    
    // For Video: thumbnail from video file
    // For Image: thumbnail from system
    // For ZOE: thumbnail from embedded image
	public static Bitmap createThumbnailImage2(String filePath, MediaType mediaType) {
		// Orientation 0 means the thumbnail comes back unrotated.
		return createRotatedThumbnailImage(filePath, mediaType, 0);
	}
    
	public static Bitmap createRotatedThumbnailImage(String filePath, MediaType mediaType, int orientation) {
		if (filePath == null) {
			Debugger.printArgumentNullLog("filePath");
			throw new IllegalArgumentException();
		}
		
		if (mediaType == null) {
			Debugger.printArgumentNullLog("mediaType");
			throw new IllegalArgumentException();
		}

		LOG.V("ThumbnailUtility", "createThumbnailImage() - MediaType: ", mediaType);
		
		Bitmap thumbnail = null;
		switch (mediaType) {
		case MEDIA_TYPE_IMAGE:
			case MEDIA_TYPE_ZOE_IMAGE:
				// Plain and ZOE images both use the platform image thumbnail of micro kind,
				// reached through reflection.
				thumbnail = ThumbnailUtility.createImageThumbnailByReflection2(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
				break;
	
			case MEDIA_TYPE_VIDEO:
				thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
				break;
				
	    	case MEDIA_TYPE_ZOE_VIDEO:
	    		// The retriever is opened for this one call and released right after, since
	    		// createZoeThumbnailImage2 rejects a released retriever.
	    		MediaDataRetriever mediaDataRetriever = new MediaDataRetriever(filePath);
	    		thumbnail = ThumbnailUtility.createZoeThumbnailImage2(mediaDataRetriever);
	    		mediaDataRetriever.release();
	    		break;
		}
		
		// Orientation is checked only after decoding, so an invalid value must recycle the decoded
		// bitmap before throwing.
		switch (orientation) {
		case 0:
			// Keep the default orientation
			break;
			
		case 90: 
		case 180:
		case 270: 
			// Rotate the thumbnail
			if (thumbnail != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				// createBitmap with the rotation matrix returns a new rotated bitmap, so the
				// unrotated source is recycled; for 90 and 270 width and height swap.
				Bitmap rotatedThumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
				thumbnail.recycle();
				thumbnail = rotatedThumbnail;
			}
			break;
			
		default:
			// Invalid rotation
			if (thumbnail != null) {
				thumbnail.recycle();
			}
			throw new IllegalArgumentException();
		}
		
		return thumbnail;
	}
		
	// Rotated by the orientation stored in the JPEG data
    public static Bitmap createJpegThumbnail(byte[] jpegRawData, Size imageSize, Size thumbnailSize) {
        // The orientation comes from the JPEG's own metadata; anything other than 0, 90, 180 or
        // 270 makes the called method throw.
        int imageOrientation = ImageUtility.getJpegImageOrientation(jpegRawData);
        return ThumbnailUtility.createJpegThumbnailWithOrientation(jpegRawData, imageSize, thumbnailSize, imageOrientation);
    }
    
    // Kept at designated orientation
    public static Bitmap createJpegThumbnailWithOrientation(byte[] jpegRawData, Size imageSize, Size thumbnailSize, int imageOrientation) {
    	Bitmap thumbnail = null;
    	
    	// Null sizes are logged and give null rather than an exception.
    	if (imageSize == null) {
    		Debugger.printArgumentNullLog("imageSize");
    		
    	} else if (thumbnailSize == null) {
    		Debugger.printArgumentNullLog("thumbSize");
    		
    	} else {
    		thumbnail = createJpegThumbnailWithOrientation(jpegRawData, imageSize.width, imageSize.height, thumbnailSize.width, thumbnailSize.height, imageOrientation);
    	}
    	
		return thumbnail;
    }

    public static Bitmap createJpegThumbnail(byte[] jpegRawData, int imageWidth, int imageHeight, int thumbnailWidth, int thumbnailHeight) {
        int imageOrientation = ImageUtility.getJpegImageOrientation(jpegRawData);
        return ThumbnailUtility.createJpegThumbnailWithOrientation(jpegRawData, imageWidth, imageHeight, thumbnailWidth, thumbnailHeight, imageOrientation);
    }
    
    // Kept at designated orientation
    public static Bitmap createJpegThumbnailWithOrientation(byte[] jpegRawData, int imageWidth, int imageHeight, 
    		int thumbnailWidth, int thumbnailHeight, int imageOrientation) {
		// Null data or a non-positive thumbnail box gives null; a non-positive image size is
		// instead read from the JPEG itself.
		if (jpegRawData == null) {
			Debugger.printArgumentNullLog("jpegRawData");
			return null;
			
		} else if (thumbnailWidth <= 0 || thumbnailHeight <= 0) {
			LOG.E("ThumbnailUtility", "createThumbnailImage() - Invalid thumbnail size");
			return null;
		}
		
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without pixels; inJustDecodeBounds is
        // reset so the later decode with the same options returns a bitmap.
        if (imageWidth <= 0 || imageHeight <= 0) {
            // Try to get image size
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegRawData, 0, jpegRawData.length, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            options.inJustDecodeBounds = false;
            
            if (imageWidth <= 0 || imageHeight <= 0) {
            	LOG.E("ThumbnailUtility", "createThumbnailImage() - Cannot get image size");
            	return null;
            }
        }

        // The box is fitted to the stored, unrotated image: for a 400x300 request at 90 degrees
        // the image is fitted to 300x400, and the later rotation yields 400x300.
        switch (imageOrientation) {
        case 0:		
        case 180:	
        	break;
        	
        case 90:	
        case 270:	
        	// Swap thumbnail width and height
        	int tempSize = thumbnailWidth;
        	thumbnailWidth = thumbnailHeight;
        	thumbnailHeight = tempSize;
        	break;
        	
        default:	
        	// This throw sits outside the try, so it reaches the caller instead of becoming a null
        	// result.
        	throw new IllegalArgumentException();
        }
        
		Bitmap thumbnail = null;
		try {
			if (imageWidth > thumbnailWidth || imageHeight > thumbnailHeight) {
				// Example: a 4000x3000 image into a 400x300 box gives min(10, 10) = 10.
				double sampleSize = Math.min((double)imageWidth / thumbnailWidth, (double)imageHeight / thumbnailHeight);
				int denominator = 2;
				while (denominator < sampleSize) {
					denominator = denominator << 1;
				}
				// The loop stops at the first power of two not below sampleSize, and halving it
				// gives the largest power of two strictly below: 10 gives 16, then 8; 8 gives 8,
				// then 4; anything up to 2 gives 1. The decoded image thus stays larger than the
				// box and is shrunk further below.
				options.inSampleSize = (denominator >> 1);
			}
			
			// RGB_565 uses two bytes per pixel and drops alpha, halving memory against ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
            thumbnail = BitmapFactory.decodeByteArray(jpegRawData, 0, jpegRawData.length, options);
			// A failed decode returns null, and the NullPointerException here is caught below,
			// turning into a null result.
			if (thumbnail.getWidth() > thumbnailWidth || thumbnail.getHeight() > thumbnailHeight) {
				float imageRatio = (float)thumbnail.getWidth() / thumbnail.getHeight();
				float thumbnailRatio = (float)thumbnailWidth / thumbnailHeight;
				float relativeRatio = imageRatio / thumbnailRatio;
				// If aspect ratios differ by under about 3%, a plain scale to the box is used,
				// e.g. 500x375 into 400x300 gives exactly 1; otherwise extractThumbnail scales and
				// center-crops to keep proportions.
				if (relativeRatio > 0.97 && relativeRatio < 1.03) {
					thumbnail = Bitmap.createScaledBitmap(thumbnail, thumbnailWidth, thumbnailHeight, true);
				} else {
					thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, thumbnailWidth, thumbnailHeight);
				}
			}
		
	        // 180 left the box unchanged above but still needs the pixels turned here.
	        switch (imageOrientation) {
	        case 0:	
	        	break;
	        	
	        case 90:	
	        case 180:	
	        case 270:	
	        	Matrix matrix = new Matrix();
	        	matrix.postRotate(imageOrientation);
	        	Bitmap rotatedThumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
	        	thumbnail.recycle();
	        	thumbnail = rotatedThumbnail;
	        	break;
	        	
	        default:	
	        	throw new IllegalArgumentException();
	        }
	        
		} catch (Throwable t) {
			// Any Throwable, including OutOfMemoryError during decoding or scaling, is logged and
			// turned into null.
			LOG.E("ThumbnailUtility", "createThumbnailImage() - Cannot create thumbnail image", t);
			thumbnail = null;
		}
		return thumbnail;
	}
    
    public static Bitmap createImageThumbnailByReflection2(String filePath, int miniThumb) {
    	Bitmap result;
        LOG.V("ThumbnailUtility", "createImageThumbnailByReflection() - start");
        
        try {
			// getDeclaredMethod with setAccessible reaches the method whatever its access
			// modifier.
			Method method = ThumbnailUtils.class.getDeclaredMethod("createImageThumbnail", String.class, int.class);
			method.setAccessible(true);
			
			// The receiver is null because the method is static; miniThumb is passed on as the
			// thumbnail kind.
			result = (Bitmap)method.invoke(null, filePath, miniThumb);
			return result;

		} catch (Exception e) {
			// Any failure, including the method not being found, is logged and falls through to a
			// null result.
			LOG.E("ThumbnailUtility", "createImageThumbnailByReflection() - Error occurs", e);
		}
        
        result = null;
		return result;
    }

    /*------------------------------------------------------Zoe Item---------------------------------------------------------*/
    public static Bitmap createZoeThumbnailImage2(MediaDataRetriever mediaDataRetriever) {
        // Unlike the JPEG paths, a null or released retriever throws instead of returning null.
        if (mediaDataRetriever == null || mediaDataRetriever.isReleased()) {
            LOG.E("ThumbnailUtility", "createZoeThumbnailImage() - MediaDataRetriever is null or released");
            throw new IllegalArgumentException();
        }

        Context context = CameraApplication.current();
        Bitmap zoeThumbnail = null;
        // The box size comes from the application's dimension resources, already in pixels.
        int thumbnailWidth = context.getResources().getDimensionPixelSize(com.htc.camera.R.dimen.cover_thumbnail_width);
        int thumbnailHeight = context.getResources().getDimensionPixelSize(com.htc.camera.R.dimen.cover_thumbnail_height);

        // The known ZOE photo size is passed on, so the bounds-only decode is skipped, and
        // orientation is read from the cover bytes.
        byte[] coverJpegData = mediaDataRetriever.getZoeCoverJpeg();
        Size imageSize = mediaDataRetriever.getZoePhotoSize();
        if (imageSize == null) {
            LOG.E("ThumbnailUtility", "createZoeThumbnailImage() - imageSize is null, skip the thumbnail creating process");
        } else {
            LOG.V("ThumbnailUtility", "createZoeThumbnailImage() from HtcWrapHtcMediaMetadataRetriever, ready to create Thumbnail");
            zoeThumbnail = ThumbnailUtility.createJpegThumbnail(coverJpegData, imageSize.width, imageSize.height, thumbnailWidth, thumbnailHeight);
        }
        return zoeThumbnail;
    }

}
