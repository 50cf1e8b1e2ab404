/*
 * Static helpers for decoding and square-cropping JPEG data, measuring point distance,
 * upper-casing strings, classifying the default Chinese locale and looking up process names. The
 * image path runs from cropSquareImage into decodeSampledBitmap. That method reads the image
 * bounds first, then decodes with a sample size from computeSampleSize, which is built on
 * computeInitialSampleSize. The other helpers are independent and hold no state.
 */
package com.htc.camera;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.htc.lib1.cc.util.res.HtcResUtil;

import java.util.List;
import java.util.Locale;

public class Util
{
    /**
     * Rounds the raw factor. Values up to 8 go up to a power of two, so 3 gives 4 and 5 gives 8.
     * Larger values go up to a multiple of 8, so 9 gives 16 and 17 gives 24. A raw value of 0 or
     * less stays at 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minWidth, int maxPixels) {
        int initialSize = computeInitialSampleSize(options, minWidth, maxPixels);
        int roundedSize;
        if (initialSize <= 8) {
            // Round up to the next power of 2.
            roundedSize = 1;
            while (roundedSize < initialSize) roundedSize <<= 1;
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Uses -1 to mean no limit for either argument. lowerBound is how many times minWidth fits in
     * the shorter side, and minSize is the factor that keeps width times height at or below
     * maxPixels. When both are given, the larger wins. Example: 4000x3000 with minWidth 500 and no
     * pixel cap gives lowerBound 6 and minSize 1, so the result is 6. With minWidth -1 the result
     * is minSize, or 1 when both are -1. A minWidth larger than both sides gives lowerBound 0, so
     * minSize wins.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minWidth, int maxPixels) {
        int lowerBound;
        if (minWidth == -1) {
            lowerBound = 128;
        } else {
        	lowerBound = (int) Math.min(Math.floor((double) options.outWidth / minWidth),
        	        Math.floor((double) options.outHeight / minWidth));
        }
        int minSize = maxPixels == -1 ? 1 :  (int) (Math.ceil(Math.sqrt((double) options.outWidth * options.outHeight / maxPixels)));
        if (lowerBound >= minSize) {
            if (maxPixels == -1 && minWidth == -1) {
                return 1;
            } else if (minWidth != -1) {
                return lowerBound;
            } else {
                return minSize;
            }
        } else {
            return minSize;
        }
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, reads only the size, and a
     * cancelled or unreadable header (width or height -1) returns null. The second pass decodes
     * with the computed inSampleSize and the requested config, and optimalWidth is used as the
     * maxPixels cap. jpegData must be non-null here. Only OutOfMemoryError is caught, logged and
     * turned into null.
     */
    public static Bitmap decodeSampledBitmap(byte[] jpegData, int minWidth, int optimalWidth, Bitmap.Config bitmapconfigType){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            if ((options.mCancel) || (options.outWidth == -1) || (options.outHeight == -1)) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, minWidth, optimalWidth);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = bitmapconfigType;
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        } catch (OutOfMemoryError e) {
            LOG.E("Util", "Got oom exception ", e);
        }
        return null;
    }

    /**
     * Takes a square image from jpeg data, then returns the cropped and scaled result.
     * @param jpegData The jpeg data of the source image.
     * @param originLength The length/height of the source image.
     * @param decodeMinLength The maximum minimum width used for decoding.
     * @param outputLength The length/height of the output image after crop and scale.
     * @return The bitmap of the cropped and scaled image.
     */
    public static Bitmap cropSquareImage(byte[] jpegData, int originLength, int decodeMinLength, int outputLength) {
        // Null data is rejected up front, because decodeSampledBitmap would throw on it.
        if (null == jpegData) {
            LOG.E("Util", "cropSquareImg() - jpegData = null");
            return null;
        }

        Bitmap decodeOutput = null;

        // The decode target is the smallest of originLength, decodeMinLength and outputLength, and
        // no pixel cap is passed. Example: 3000, 1024 and 256 give minWidth 256, so a 4000x3000
        // image gets a raw factor of 11, which rounds to 16.
        int decodeLength = (originLength < decodeMinLength ? originLength : decodeMinLength);
        decodeOutput = Util.decodeSampledBitmap(jpegData,
                (decodeLength < outputLength ? decodeLength : outputLength), -1,
                Bitmap.Config.RGB_565);

        if (decodeOutput == null) {
            return null;
        }
        LOG.W("Util", "cropSquareImg() decode - width: " + decodeOutput.getWidth() +
                ", height: " + decodeOutput.getHeight());

        //crop
        int squareSideLen;
        // The square side is the shorter decoded side.
        if(decodeOutput.getWidth() < decodeOutput.getHeight())
            squareSideLen = decodeOutput.getWidth();
        else
            squareSideLen = decodeOutput.getHeight();

        // Centers the square. Integer division drops an odd leftover pixel, so 500x375 gives left
        // 62 and top 0.
        int cross_left = (decodeOutput.getWidth() - squareSideLen)/2;
        int cross_top = (decodeOutput.getHeight() - squareSideLen)/2;
        decodeOutput = Bitmap.createBitmap(decodeOutput,
                                                    cross_left, cross_top,
                                                    squareSideLen,squareSideLen);

        //scale
        Bitmap cropScaleOutput = Bitmap.createScaledBitmap(decodeOutput, outputLength, outputLength, true);

        LOG.W("Util", "cropSquareImg() crop - width: " + cropScaleOutput.getWidth() +
                ", height: " + cropScaleOutput.getHeight());

        return cropScaleOutput;
    }
    
    /**
     * Calculate the distance between two 2D points
     * @param v1 one point
     * @param v2 another point
     * @return The distance between the points, or 0 if one of them is null.
     */
    public static double distanceBetweenPoints(PointF v1, PointF v2) {
        // Euclidean distance, so (0,0) and (3,4) give 5. A null point yields 0, the same as two
        // equal points.
        double distance = 0f;
        if ((null != v1) && (null != v2)) {
            double dx = v2.x - v1.x;
            double dy = v2.y - v1.y;
            distance = Math.sqrt(dx * dx + dy * dy);
            
            LOG.V("Util", "distanceBetweenP2P() - distance is " + distance);
        } else {
            LOG.W("Util", "distanceBetweenP2P() - One of the points is null.");
        }
        
        return distance;
    }


    /**
     * Result type of getChinaSenseLanguage. Ignore covers every locale not mapped to a Chinese
     * script.
     */
    public static enum ChinaSenseLanguage{
        Ignore, TraditionalChinese,SimplifiedChinese;
    }

    /**
     * Returns an empty string when context is null or when the lookup or conversion throws, such
     * as for an unknown resource id.
     */
    public static String toUpperCaseFromResource(Context context, int strId){
        String ret = "";
        try{
            if (context != null) {
                String str = context.getResources().getString(strId);
                ret = toUpperCase(context, str);
            }
        }
        catch (Exception e){
            LOG.E("Util", "toUpperCase by resource id, fail");
            ret = "";
        }
        return ret;
    }

    /**
     * A null context returns str unchanged; otherwise conversion is left to HtcResUtil.
     */
    public static String toUpperCase(Context context,String str){
        if(context != null) {
            return HtcResUtil.toUpperCase(context, str);
        }
        else
            return str;
    }

    /**
     * Only the language zh counts. Country TW or HK maps to TraditionalChinese and CN to
     * SimplifiedChinese. Any other country, such as SG, and any other language map to Ignore.
     */
    public static ChinaSenseLanguage getChinaSenseLanguage() {
        ChinaSenseLanguage type = ChinaSenseLanguage.Ignore;
        if(Locale.getDefault().getLanguage().equals("zh")){
            if(Locale.getDefault().getCountry().equals("TW") || Locale.getDefault().getCountry().equals("HK")){
                type = ChinaSenseLanguage.TraditionalChinese;
            }
            else if(Locale.getDefault().getCountry().equals("CN")){
                type = ChinaSenseLanguage.SimplifiedChinese;
            }
        }
        return type;
    }
	
	
    /**
     * Scans the running app processes for the first entry with this pid. A null context or no
     * match returns an empty string.
     */
    public static String getProcessNameByPid(Context ctx, int pid) {
        
        ActivityManager am = null;
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        
        if (null != ctx) {
            am  = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info: processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        
        return "";
    }
    
	/**
	 * Implemented in native code, so a native library providing it must be loaded before the call.
	 */
	public static native String getSystemProperty(String key, String def);
	
}
