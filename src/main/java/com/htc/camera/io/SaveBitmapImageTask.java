package com.htc.camera.io;

import android.graphics.Bitmap;
import android.media.CameraProfile;
import android.media.ExifInterface;

import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.media.ThumbnailImageProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/** 
 * Task to save media bitmap.
 */
public class SaveBitmapImageTask extends SaveImageTask
{
	
	/**
	 * Initialize SaveBitmapImageTask.
	 * @param cameraActivity Camera thread.
	 * @param captureHandle Capture handle.
	 * @param bitmap Bitmap.
	 * @param exifTags EXIF tags.
	 * @param directoryCounter Directory counter.
	 * @param fileCounter File counter.
	 */
	public SaveBitmapImageTask(CameraThread cameraActivity, CaptureHandle captureHandle, Bitmap bitmap, Hashtable<String, String> exifTags, FileCounter directoryCounter, FileCounter fileCounter)
	{
		super(cameraActivity, captureHandle, null);
		m_DirectoryCounter = directoryCounter;
		m_FileCounter = fileCounter;
		m_Bitmap = bitmap;
		m_ExifTags = exifTags;
	}
	
	/** Bitmap */
	protected Bitmap m_Bitmap;
	/** EXIF tags */
	protected Hashtable<String, String> m_ExifTags;

	/** Directory counter */
	protected FileCounter m_DirectoryCounter;
	/** File counter */
	protected FileCounter m_FileCounter;

	/**
	 * Create thumbnail image.
	 * @param thumbnailImageProvider ThumbnailImageProvider instance.
	 * @return Handle of thumbnail image creation.
	 */
	@Override
	protected Handle onCreateThumbnailImageBeforeSavingMedia(ThumbnailImageProvider thumbnailImageProvider)
	{
		if(thumbnailImageProvider != null && m_Bitmap != null)
			return thumbnailImageProvider.createThumbnailImage(m_Bitmap, 4);
		return super.onCreateThumbnailImageBeforeSavingMedia(thumbnailImageProvider);
	}

	/**
	 * Save media to file.
	 * @param path Path of file to save.
	 * @return True if succeeded, otherwise false.
	 */
	@Override
	protected boolean onSaveMediaToFile(Path path)
	{
		// encode bitmap
		LOG.V(TAG, "onSaveMediaToFile() - Encode bitmap");
		FileOutputStream outputStream = null;
		// Falls back to the main camera when no capture handle or camera type is available, so the
		// quality lookup always has an id.
		int cameraId = (this.captureHandle != null && this.captureHandle.cameraType != null) ? this.captureHandle.cameraType.id : CameraType.Main.id;
		int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(cameraId, CameraProfile.QUALITY_HIGH);
		
		try
		{
			// encode bitmap
			outputStream = new FileOutputStream(path.getFullPath());
			// In service mode the JPEG is first encoded into memory so the same bytes can be
			// handed to the camera thread and also written to the file.
			if(this.cameraActivity.isServiceMode())
			{
				LOG.V(TAG, "onSaveMediaToFile() - Encode bitmap in service mode");
				ByteArrayOutputStream tempImageStream = null;
				try
				{
					// encode to memory
					tempImageStream = new ByteArrayOutputStream();
					if(!m_Bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, tempImageStream))
					{
						LOG.E(TAG, "onSaveMediaToFile() - Fail to encode bitmap to byte array");
						return false;
					}
					// The JPEG data is passed on before the file write, so the thread receives the
					// bytes even if writing to disk later fails.
					this.cameraThread.setJpegData(tempImageStream.toByteArray());

					// write to file
					tempImageStream.writeTo(outputStream);
				}
				catch(IOException ex)
				{
					LOG.E(TAG, "onSaveMediaToFile() - Cannot write to output stream", ex);
					return false;
				}
				finally
				{
					FileUtility.closeSilently(tempImageStream);
				}
			}
			else
			{
				if(!m_Bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream))
				{
					LOG.E(TAG, "onSaveMediaToFile() - Fail to encode bitmap");
					return false;
				}
			}
		}
		catch(FileNotFoundException ex)
		{
			LOG.E(TAG, "onSaveMediaToFile() - Cannot open output file", ex);
			return false;
		}
		finally
		{
			// Runs on every exit path, including the early returns for encoding failure, so the
			// output file is always closed before EXIF is edited.
			FileUtility.closeSilently(outputStream);
		}
		
		// update EXIF
		LOG.V(TAG, "onSaveMediaToFile() - Update EXIF");
		// EXIF is rewritten only after the stream is closed, because ExifInterface reopens the
		// file by its path.
		if(m_ExifTags != null && m_ExifTags.size() > 0)
		{
			try
			{
				ExifInterface exifInterface = new ExifInterface(path.getFullPath());
				for(Map.Entry<String, String> tag : m_ExifTags.entrySet())
				{
					exifInterface.setAttribute(tag.getKey(), tag.getValue());
				}
				exifInterface.saveAttributes();
			}
			catch(IOException ex)
			{
				// An EXIF failure is logged but does not fail the save; the encoded image stays on
				// disk.
				LOG.E(TAG, "onSaveMediaToFile() - Fail to update EXIF", ex);
			}
		}
		
		// complete
		m_Bitmap = null;
		// The bitmap reference is cleared only after a successful save, so a failed attempt keeps
		// it for a retry.
		return true;
	}

}
