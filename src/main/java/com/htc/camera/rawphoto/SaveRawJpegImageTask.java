/*
 * Extends the JPEG save task so that, after the JPEG is written, the RAW bytes become a DNG file
 * beside it with the same name and the DNG extension. DngCreator builds that file from the capture
 * orientation, an optional GPS location and the sensor active array size. The DNG is assembled in
 * memory and then written to the file. Before the base media store insert, the DNG path goes to
 * the media scanner; when the scan was queued, the thread waits for it to complete or fail. When
 * RAW data exists, htc_type gets two extra bits and a broadcast announces both paths after
 * insertion.
 */
package com.htc.camera.rawphoto;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Size;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureHandle;
import com.htc.camera.LOG;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.media.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Save both JPEG and RAW image to storage
 *
 */
public class SaveRawJpegImageTask extends SaveImageTask {

    private final CameraCharacteristics m_CameraCharacteristics;
    private final CaptureResult m_CaptureResult;
    /**
     * RAW sensor bytes; null or empty means only the JPEG is saved. The array also becomes
     * MemoryStream's initial buffer, so DNG output overwrites it.
     */
    private byte[] m_RawImage;
    /**
     * Degrees: 90, 180 and 270 map to EXIF rotations, and any other value maps to normal.
     */
    private int mCaptureOrientation;

    public SaveRawJpegImageTask(CameraThread cameraThread, CaptureHandle captureHandle, byte[] rawData,
    		        CameraCharacteristics cameraCharacteristics, CaptureResult captureResult, int captureOrientation,
    		        byte[] jpegData) {
    	super(cameraThread, captureHandle, jpegData);
        m_CameraCharacteristics = cameraCharacteristics;
        m_CaptureResult = captureResult;
        m_RawImage = rawData;
        mCaptureOrientation  = captureOrientation;
    }

    @Override
    protected Uri onInsertIntoMediaStore(final MediaInfo info) {
		// The task's lock is held while enqueuing and waiting. wait() releases it so the scan
		// callback can take it and call notifyAll.
		synchronized (this) {
			Runnable runner = new Runnable() {
				@Override
				public void run() {
					LOG.W(TAG, "onInsertIntoMediaStore() - run");
					try {
                        Path path = info.filePath;
                        String filePath = path.changeExtension(FileFormat.Dng.fileNameExtension).getFullPath();
						MediaScannerConnection.scanFile(cameraActivity.getApplicationContext(), 
							new String[] { filePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
						    @Override
						    public void onScanCompleted(String path, Uri uri) {
						        LOG.V(TAG, "onInsertIntoMediaStore() - onScanCompleted Uri:", uri);
						        synchronized (SaveRawJpegImageTask.this) {
	                                SaveRawJpegImageTask.this.notifyAll();
                                }
						    }
						});
					} catch (Throwable e) {
						LOG.E(TAG, "onInsertIntoMediaStore() - Throwable:", e);
						synchronized (SaveRawJpegImageTask.this) {
	                        SaveRawJpegImageTask.this.notifyAll();
	                    }
					}
				}
			};
			TaskQueueComponent taskQueueComponent = cameraThread.getComponentManager().getComponent(TaskQueueComponent.class);
			// With no queue, or when enqueueTask returns null, the scan request runs on this
			// thread and there is no wait for the scan to finish.
			if(taskQueueComponent == null || taskQueueComponent.enqueueTask(runner) == null) {
				runner.run(); //Directly run
				LOG.E(TAG, "onInsertIntoMediaStore() - enqueueTask fail!");
			} else {
				try {
					LOG.W(TAG, "onInsertIntoMediaStore() - waiting");
					// Woken by notifyAll from either the scan-completed callback or the runner's
					// catch block. An interrupt is printed and the method goes on to the base
					// insert.
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	    // The base insert runs after the wait or after the inline run.
	    return super.onInsertIntoMediaStore(info);
    }

    @Override
    protected void onMediaStoreDataInserted(boolean success, MediaInfo info) {
        // The extras carry the JPEG path and the DNG path derived by swapping the extension. The
        // broadcast is limited to receivers holding the given permission.
        if (m_RawImage != null && m_RawImage.length > 0) {
            Path path = info.filePath;
            if (path != null) {
                path = path.changeExtension(FileFormat.Dng.fileNameExtension);
                Intent intent = new Intent("com.htc.camera.intent.action.RAW_IMAGE_ADDED");
                intent.putExtra("jpegFilePath", info.filePath.getFullPath());
                intent.putExtra("filePath", path.getFullPath());
                LOG.V(TAG, "onMediaStoreDataInserted() - Broadcast for RAW photo");
                cameraActivity.sendBroadcast(intent, "com.htc.camera.permission.RECEIVE_STATE_CHANGE");
            }
        }
        super.onMediaStoreDataInserted(success, info);
    }

    @Override
    protected boolean onSaveMediaToFile(Path filePath) {
        // Read before the base save; later it is only checked for null.
        byte[] jpegData = getJpegRawData(false);
        // A JPEG failure stops before any DNG work, while a missing RAW image still counts as
        // success.
        if (!super.onSaveMediaToFile(filePath)) {
            return false;
        }

        if (m_RawImage == null || m_RawImage.length == 0) {
            LOG.W(TAG, "onSaveMediaToFile() - No RAW image");
            return true;
        }

        FileOutputStream outputStream = null;
        DngCreator creator = null;
        MemoryStream memStream = null;
        try {
            String fullPath = filePath.changeExtension(FileFormat.Dng.fileNameExtension).getFullPath();
            // The file is opened here but written only after the DNG is complete in memory, and
            // every failure path closes it.
            outputStream = new FileOutputStream(fullPath);
            creator = new DngCreator(m_CameraCharacteristics, m_CaptureResult);

            int orientation;
            switch (mCaptureOrientation) {
                case 90:
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                case 0:
                default:
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
            }
            LOG.V(TAG, "onSaveMediaToFile() - Set orientation : ", orientation);
            creator.setOrientation(orientation);
            
            if (gpsLocation != null && Build.VERSION.SDK_INT > 23) { 
                LOG.V(TAG, "onSaveMediaToFile() - Set location");
                creator.setLocation(gpsLocation);
            }

            // The active array gives the DNG image size. For example, a 4000x3000 rect yields
            // Size(4000, 3000). Without it the save fails.
            Rect rect = m_CameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
	        Size size = null;
	        if (rect != null) {
                size = new Size(rect.width(), rect.height());
                LOG.V(TAG, "onSaveMediaToFile() - Size : ", size.getWidth(), " x ", size.getHeight());
            } else {
                LOG.E(TAG, "onSaveMediaToFile() - Cannot get sensor active array size");
                creator.close();
                FileUtility.closeSilently(outputStream);
                return false;
            }

			LOG.V(TAG, "onSaveMediaToFile() - Write RAW data [start]");
			// The RAW bytes are copied to a direct buffer first, because the memory stream below
			// reuses the same array for output.
			ByteBuffer inputBuffer = ByteBuffer.allocateDirect(m_RawImage.length);
			inputBuffer.put(m_RawImage);
			// Output overwrites the RAW array from index 0. If the DNG is longer,
			// ByteArrayOutputStream grows into a new array.
			memStream = new MemoryStream(m_RawImage);
			creator.writeByteBuffer(memStream, size, inputBuffer, 0);
			LOG.V(TAG, "onSaveMediaToFile() - Write RAW data [end]");

			if (jpegData != null) {
			    try {
			        LOG.V(TAG, "onSaveMediaToFile() - Create thumbnail image");
				} catch (Throwable th) {
					LOG.E(TAG, "onSaveMediaToFile() - Fail to create thumbnail image", th);
                }
            } else {
            	LOG.E(TAG, "onSaveMediaToFile() - No JPEG to create thumbnail image");
            }
        } catch (Throwable th) {
            LOG.E(TAG, "onSaveMediaToFile() - Fail to write DNG file", th);
            if (creator != null) {
                creator.close();
            }
            FileUtility.closeSilently(outputStream);
            FileUtility.closeSilently(memStream);
            return false;
        }
        // The creator is closed before the flush; the DNG bytes are already held in memStream.
        creator.close();

        //Write to file
        long startCopy = SystemClock.elapsedRealtime();
        try {
        	// size() is the number of DNG bytes written, not the RAW array length.
        	LOG.W(TAG, "onSaveMediaToFile() - MemoryStream size = " + memStream.size());
            // A failed flush is logged, and the method returns false.
            memStream.flushTo(outputStream);
		} catch (Throwable th) {
			LOG.E(TAG, "onSaveMediaToFile() - Fail to flush to file", th);
			FileUtility.closeSilently(outputStream);
			FileUtility.closeSilently(memStream);
			return false;
		}
        long flushDone = SystemClock.elapsedRealtime();
        // Elapsed milliseconds spent writing the buffered DNG to the file.
        LOG.W(TAG, "onSaveMediaToFile() - Copy to File = " + (flushDone - startCopy));
        
        FileUtility.closeSilently(outputStream);
        FileUtility.closeSilently(memStream);
        return true;
    }

    @Override
    protected ContentValues prepareMediaStoreValues(Path newPath) {
        ContentValues values = super.prepareMediaStoreValues(newPath);
        if (m_RawImage != null && m_RawImage.length > 0) {
            if(values == null) {
            	values = new ContentValues();
            }

			// A missing value starts at 0 before the two bits are OR-ed in; for example, 0 becomes
			// 0x88000.
			Long htcType = values.getAsLong("htc_type");
            if (htcType == null) {
            	htcType = 0L;
            }
            htcType |= 0x8000L;
            htcType |= 0x80000L;
            values.put("htc_type", htcType);
        }
        return values;
    }

    //Uses the given array as the initial buffer instead of allocating a new one
    private static final class MemoryStream extends ByteArrayOutputStream {
        /**
         * count starts at zero, so the first writes land at the start of the supplied array.
         */
        public MemoryStream(byte[] buffer) {
            this.buf = buffer;
        }

        /**
         * Writes only the first count bytes, the valid data, without the copy that toByteArray
         * makes.
         */
        public void flushTo(OutputStream out) throws IOException {
            out.write(buf, 0, count);
        }
    }
}
