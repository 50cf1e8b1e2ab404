/*
 * Saves one captured image as a file in a DCIM folder and registers it with the media store,
 * through hooks overridden from SaveMediaTask. The image arrives as JPEG bytes, as YUV preview
 * bytes or as a Bitmap. Bytes are kept either in a Java array or behind a native buffer handle,
 * depending on FeatureConfig. A static counter shared by every instance tracks how many raw bytes
 * are held. onPrepareSavingMediaToFile reads the bytes without clearing them to learn size,
 * orientation and the dual-lens flag, while onSaveMediaToFile takes them with clearing, so the
 * metadata can only be read if prepare runs first.
 */
package com.htc.camera.io;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.MediaProvider;
import com.htc.camera.Reference;
import com.htc.camera.imaging.ExifTagEnumerator;
import com.htc.camera.imaging.HtcMakerNote;
import com.htc.camera.imaging.HtcMakerNoteEntry;
import com.htc.camera.imaging.Ifd;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.media.ImageMediaInfo;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.media.ThumbnailImageProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Locale;

public class SaveImageTask extends SaveMediaTask
{
	//================================================================================
	// CONSTRUCTOR
	//================================================================================
	
	public SaveImageTask(CameraThread cameraThread)
	{
		super(cameraThread);
	}
	
	public SaveImageTask(CameraThread cameraThread, byte[] jpegRawData)
	{
		this(cameraThread);
		this.setJpegRawData(jpegRawData);
	}
	
	public SaveImageTask(CameraThread cameraThread, CaptureHandle captureHandle, byte[] jpegRawData) 
	{
		this(cameraThread);
		this.setJpegRawData(jpegRawData);
		this.captureHandle = captureHandle;
	}
	
	/**
	 * Treats the given bytes as YUV preview data when isYuvData is set, and always marks the
	 * result as temporary media. The rotate angle is kept for onSaveMediaToFile, where it decides
	 * the output orientation.
	 */
	public SaveImageTask(CameraThread cameraThread, CaptureHandle captureHandle, byte[] YuvData, int width, int height, int rotate, boolean isYuvData) {
		this(cameraThread, captureHandle, YuvData);
		if(isYuvData)
			this.sinaCamera_isYuvData = true;
		this.isTempMedia = true;
		this.imageWidth = width;
		// Derives the height from the width using the wide preview's aspect ratio. The
		// multiplication happens before the integer division, so little precision is lost.
		// onSaveMediaToFile recomputes this value from the live preview size.
		this.imageHeight = width*DisplayDevice.MAIN_CAMERA_PREVIEW_HEIGHT_WIDE/DisplayDevice.MAIN_CAMERA_PREVIEW_WIDTH_WIDE;
		this.sinaCamera_preview_angle = rotate;
	}
	
	
	//================================================================================
	// PROPERTIES
	//================================================================================
	
	public volatile Bitmap bitmap;
	/**
	 * Width, height and dual-lens flag stay null until a constructor or caller sets them, or until
	 * onPrepareSavingMediaToFile fills them from the JPEG. Null means unknown.
	 */
	public volatile Integer imageWidth;
	public volatile Integer imageHeight;
	public volatile Boolean isDualLens;
	
	/**
	 * Only one of m_JpegRawData and m_NativeJpegRawData is used, chosen by
	 * FeatureConfig.useNativeJpegRawDataBuffer. A handle of 0 means no native data is held.
	 */
	private byte[] m_JpegRawData;
	private long m_NativeJpegRawData;
	private int m_JpegRawDataSize;
	/**
	 * Running sum of raw bytes held by all instances. It is changed only through the synchronized
	 * updateTotalJpegRawDataSize.
	 */
	private static long m_TotalJpegRawDataSize;
	/**
	 * Set when the base class moves a conflicting file aside. onInsertIntoMediaStore then points
	 * the media store entry at this backup path.
	 */
	private Path m_BackupFilePath;
	
	private boolean sinaCamera_isYuvData = false;
	private int sinaCamera_preview_angle = 0;
	
	
	//================================================================================
	// METHODS
	//================================================================================
	
	private String checkSavedFileName(String folderName, String imageName, String format) {
		// If the name is free it is returned unchanged. Otherwise its extension is stripped and a
		// millisecond timestamp is appended, so "A.jpg" with format ".jpg" becomes
		// "A-<millis>.jpg".
		File file = new File(folderName + "/" +imageName);
		if(file != null && file.exists()) {
			int location = imageName.lastIndexOf(".");
			if(location >= 0) {
				imageName = imageName.substring(0, location);
			}
			return imageName + "-" + String.format(Locale.US, "%d", System.currentTimeMillis()) + format;
		}
		return imageName;
			
	}
	
	// Clear JPEG raw data
	public final void clearJpegRawData()
	{
		// Frees whichever store is in use. A native handle is released and zeroed so that a second
		// call does nothing.
		if (!FeatureConfig.useNativeJpegRawDataBuffer())
			m_JpegRawData = null;
		else if (m_NativeJpegRawData != 0)
		{
			NativeBuffer.remove(m_NativeJpegRawData);
			m_NativeJpegRawData = 0;
		}
		// Subtracting only a positive size and then zeroing it keeps repeated clears from lowering
		// the shared total twice.
		if (m_JpegRawDataSize > 0)
		{
			updateTotalJpegRawDataSize(-m_JpegRawDataSize);
			m_JpegRawDataSize = 0;
		}
	}
	
	
	// [Override] Dispose instance
	@Override
	protected void finalize() throws Throwable 
	{
		// Runs the clear when the object is collected, so native memory and the shared total are
		// released even if no one called clearJpegRawData.
		clearJpegRawData();
		super.finalize();
	}
	
	
	//[Override] Get available file name for saving image
	@Override
	protected Path getAvailableFileName()
	{
		//  Get activity
		if (this.cameraActivity == null)
		{
			LOG.E(TAG, "getAvailableFileName() - No camera activity");
			return null;
		}
		
		// Get root folder
		String rootFolder = DCFUtility.getDcimPath(this.storage);
		
		// Get directory and file counter
		Reference<Integer> refDirectoryCounter = new Reference<Integer>();
		Reference<Integer> refFileCounter = new Reference<Integer>();
		// Fills both counters through the Reference out-parameters. The return value reports
		// whether a free slot was found for this storage and format.
		boolean hasCounter = DCFUtility.findNextDirAndFileCounters(cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS), rootFolder, this.dcfInfo, this.fileFormat, refDirectoryCounter, refFileCounter);
		if (!hasCounter)
		{
			LOG.E(TAG, "getAvailableFileName() - Cannot get directory or file counter");
			return null;
		}
		
		// Get directory and file name
		String directoryName = DCFUtility.getDirectoryName(this.dcfInfo, new FileCounter(refDirectoryCounter.target));
		String folderPath = Path.combine(rootFolder, directoryName);
		String fileName = DCFUtility.getFileName(this.dcfInfo, new FileCounter(refFileCounter.target), this.fileFormat);
		DCFPath path = new DCFPath(folderPath, fileName, new FileCounter(refDirectoryCounter.target), new FileCounter(refFileCounter.target)); 
		// The DCF counters can point at a file that already exists on disk. In that case the name
		// gets a timestamp suffix, while the directory and file numbers are kept.
		String new_fileName = checkSavedFileName(folderPath, fileName, this.fileFormat.fileNameExtension);
		if(!path.fileName.equals(new_fileName)) {
			path = new DCFPath(path.directoryPath, new_fileName, path.directoryNumber, path.fileNumber);
		}
		LOG.V(TAG, "FOLDER = " + path.directoryPath + ", NAME = " + path.fileName);
		return path;
	}
	
	
	// Get JPEG raw data
	public final byte[] getJpegRawData(boolean clearAfterGet)
	{
		LOG.V(TAG, "getJpegRawData(" + clearAfterGet + ") - native buffer : " + m_NativeJpegRawData);
		
		// Get JPEG raw data
		byte[] jpegRawData = null;
		// With clearAfterGet the stored reference or native handle is dropped after reading. The
		// caller then owns the only copy.
		if (!FeatureConfig.useNativeJpegRawDataBuffer())
		{
			jpegRawData = m_JpegRawData;
			if (clearAfterGet)
				m_JpegRawData = null;
		}
		else if (m_NativeJpegRawData != 0)
		{
			// NativeBuffer.get receives the clear flag as well, so the native side can release its
			// copy. The handle is zeroed here to match.
			jpegRawData = NativeBuffer.get(m_NativeJpegRawData, clearAfterGet);
			if (clearAfterGet)
				m_NativeJpegRawData = 0;
			if (jpegRawData == null)
				LOG.E(TAG, "Cannot get JPEG raw data from native buffer");
		}
		
		// Clear
		if (clearAfterGet && m_JpegRawDataSize > 0)
		{
			// The shared total goes down only when the data is actually handed over with clearing.
			updateTotalJpegRawDataSize(-m_JpegRawDataSize);
			m_JpegRawDataSize = 0;
		}
		
		// Complete
		return jpegRawData;
	}
	
	
	// Get total size of JPEG raw data.
	public static synchronized long getTotalJpegRawDataSize()
	{
		return m_TotalJpegRawDataSize;
	}
	
	
	// Check if has JPEG raw data 
	public final boolean hasJpegRawData()
	{
		// Checks whichever store FeatureConfig selects. Data held in the other store is ignored.
		if (!FeatureConfig.useNativeJpegRawDataBuffer())
			return (m_JpegRawData != null);
		else
			return (m_NativeJpegRawData != 0);
	}
	
	
	// [Override] Remember the path of the backup file
	@Override
	protected void onConflictFileBackuped(Path originalFilePath, Path backupFilePath) 
	{
		m_BackupFilePath = backupFilePath;
	}
	
	
	// [Override] Create thumbnail image before saving image to file
	@Override
	protected Handle onCreateThumbnailImageBeforeSavingMedia(ThumbnailImageProvider thumbnailImageProvider)
	{
		if (thumbnailImageProvider == null)
			return null;
		byte[] imageData = getJpegRawData(false);
		if (imageData == null)
			return null;
		// Reads without clearing, because the same bytes must still be available to
		// onSaveMediaToFile.
		return thumbnailImageProvider.createThumbnailImage(imageData, 4);
	}
	
	
	@Override
	protected Uri onInsertIntoMediaStore(MediaInfo mediaInfo) 
	{
		// Check parameters
		if (cameraActivity == null)
		{
			LOG.E(TAG, "onInsertIntoMediaStore() - No camera activity");
			return null;
		}
		Path path = mediaInfo.filePath;
		if (path == null)
		{
			LOG.E(TAG, "onInsertIntoMediaStore() - No file path");
			return null;
		}
		// Update JPEG file which was back-uped
		if (m_BackupFilePath != null) {
			LOG.W(TAG, "onInsertIntoMediaStore() - Update media store for backup file '" + m_BackupFilePath + "'");
			MediaProvider.updateImageFilePath(cameraThread.getComponentManager().getComponent(IStorageManager.class), path, m_BackupFilePath);
		}
		
		// Insert 
		ContentValues addedInfo = prepareMediaStoreValues(path);
		// Bits are ORed into any type value that prepareMediaStoreValues already returned, so
		// earlier flags survive. For example, a dual-lens front-camera shot yields 0x20 | 0x2000 =
		// 0x2020.
		if(isDualLens != null && isDualLens){
			if(addedInfo == null)
				addedInfo = new ContentValues();
			
			int htcType = 0;
			if(addedInfo.containsKey("htc_type"))
				htcType = addedInfo.getAsInteger("htc_type").intValue();
			addedInfo.put("htc_type", Integer.valueOf(0x20 | htcType));
		}
		if(null!= captureHandle && captureHandle.cameraType.isFrontCamera()) {
			if(addedInfo == null)
				addedInfo = new ContentValues();
			int htcType = 0;
			if(addedInfo.containsKey("htc_type"))
				htcType = addedInfo.getAsInteger("htc_type").intValue();
			addedInfo.put("htc_type", (int)(0x2000L | htcType));
		}
		// Unknown width or height is passed as 0, and an unknown orientation is passed as 0
		// degrees.
		return MediaProvider.insertImage(cameraActivity, storage, path.directoryPath, path.fileName, 
				new Size(imageWidth != null ? imageWidth.intValue() : 0, imageHeight != null ? imageHeight.intValue() : 0), 
				this.gpsLocation, this.takenDateTime, 
				this.orientation != null ? orientation : 0, 
				addedInfo, this.fileFormat);
	}

	// [Override] Prepare to save media to file
	@Override
	protected boolean onPrepareSavingMediaToFile(Path filePath)
	{
		// Call super implementation
		if (!super.onPrepareSavingMediaToFile(filePath))
			return false;
		// Caches the bytes read for EXIF, so the size fallback below does not fetch them a second
		// time.
		byte[] jpgImageCache = null;
		// Get orientation
		if (this.orientation == null)
		{
			// EXIF is parsed only while orientation is still unknown. Width and height are filled
			// from IFD0 tags 256 and 257 only if they are null, so values set by the caller win.
			jpgImageCache= this.getJpegRawData(false);
			if (jpgImageCache != null)
			{
				try
				{
					ExifTagEnumerator exifEumerator = new ExifTagEnumerator(jpgImageCache);
					while (exifEumerator.read())
					{
						if (exifEumerator.currentIfd() == Ifd.Ifd0)
						{
							int tagId = exifEumerator.currentTagId();
							if (tagId == 256)
							{
								if (this.imageWidth == null)
								{
									int[] widthArray = exifEumerator.getTagDataInteger();
									this.imageWidth = widthArray != null ? widthArray[0] : -1;
									LOG.V(TAG, "onPrepareSavingMediaToFile() - Image width is ", this.imageWidth);
								}
							}
							else if (tagId == 257)
							{
								if (this.imageHeight == null)
								{
									int[] heightArray = exifEumerator.getTagDataInteger();
									this.imageHeight = heightArray != null ? heightArray[0] : -1;
									LOG.V(TAG, "onPrepareSavingMediaToFile() - Image height is ", this.imageHeight);
								}
							}
							else if (tagId == 274)
							{
								int[] orientationArray = exifEumerator.getTagDataInteger();
								// Maps the EXIF orientation code to degrees: 3 or 4 gives 180, 6
								// or 7 gives 90, 5 or 8 gives 270. Any other code, or a missing
								// array, gives 0.
								switch (orientationArray != null ? orientationArray[0] : -1)
								{
									case 3:
									case 4:
										this.orientation = 180;
										break;
									case 6:
									case 7:
										this.orientation = 90;
										break;
									case 5:
									case 8:
										this.orientation = 270;
										break;
									default:
										this.orientation = 0;
										break;
								}
								LOG.V(TAG, "onPrepareSavingMediaToFile() - Image orientation = ", this.orientation);
							}
						}
						else if (exifEumerator.currentIfd() == Ifd.Exif)
						{
							// In the Exif IFD, parsing stops as soon as the dual-lens flag is
							// known. Other Exif tags are skipped until the maker note appears.
							if (this.isDualLens != null)
								break;
							int tag = exifEumerator.currentTagId();
							// Maker note tag
							if (tag != 37500)
								continue;
							// A maker note that cannot be parsed is treated as "not dual-lens", so
							// later saves do not try again.
							HtcMakerNote htcMakerNote = HtcMakerNote.deserialize(exifEumerator.getTagData());
							if (htcMakerNote == null)
							{
								this.isDualLens = false;
								LOG.V(TAG, "onPrepareSavingMediaToFile() - No maker notes in this photo");
								break;
							}
							boolean isDualLens = false;
							for (HtcMakerNoteEntry entry : htcMakerNote.entries)
							{
								if (entry.tag != 1)
									continue;
								int[] flagArray = entry.getDataInteger();
								if (flagArray != null && flagArray.length > 0)
								{
									int flag = flagArray[0];
									LOG.V(TAG, "onPrepareSavingMediaToFile() - Dual-lens flag in EXIF = ", flag);
									// Only the first entry with tag 1 is checked. The photo counts
									// as dual-lens when its first value is 0 or lies in 102..299
									// inclusive.
									isDualLens = (flag == 0) || ((flag >= 102) && (flag <= 299));
								}
								break;
							}
							this.isDualLens = isDualLens;
							LOG.V(TAG, "onPrepareSavingMediaToFile() - Dual-lens photo = ", this.isDualLens);
							break;
						}
					}
				}
				catch (Throwable ex)
				{
					LOG.E(TAG, "onPrepareSavingMediaToFile() - Fail to get orientation from JPEG image", ex);
				}
			}
		}
		// Get image size if needed
		if ((this.imageWidth == null) || (this.imageHeight == null))
		{
			// Falls back to decoding the pixel size when EXIF left either dimension null. Both
			// dimensions are then overwritten together.
			if(jpgImageCache == null)
				jpgImageCache = this.getJpegRawData(false);
			if (jpgImageCache != null)
			{
				try
				{
					Size pixelSize = ImageUtility.getPixelSize(jpgImageCache);
					if (pixelSize != null)
					{
						this.imageWidth = pixelSize.width;
						this.imageHeight = pixelSize.height;
						LOG.V(TAG, "onPrepareSavingMediaToFile() - Image size is ", this.imageWidth, " x ", this.imageHeight);
					}
					else
						LOG.E(TAG, "onPrepareSavingMediaToFile() - Fail to get image size");
				}
				catch (Throwable ex)
				{
					LOG.E(TAG, "onPrepareSavingMediaToFile() - Fail to get image size", ex);
				}
			}
		}
		// Set info
		MediaInfo mediaInfo = this.getSavedMediaInfo();
		// The dual-lens flag is copied even when it is null. The pixel size is set only when both
		// dimensions are known.
		mediaInfo.isDualLens = this.isDualLens;
		if (mediaInfo instanceof ImageMediaInfo)
		{
			if ((this.imageWidth != null) && (this.imageHeight != null))
				((ImageMediaInfo) mediaInfo).pixelSize = new Size(this.imageWidth, this.imageHeight);
		}
		
		// Complete
		return true;
	}
	
	
	// [Override] Save media to file
	@Override
	protected boolean onSaveMediaToFile(Path filePath)
	{
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(filePath.getFullPath());
			if (this.hasJpegRawData())
			{
				// YUV bytes are converted and rotated into a Bitmap at preview size, then written
				// as JPEG. They are taken with clearing, so the raw buffer is released.
				if(sinaCamera_isYuvData){
					byte[] temp = getJpegRawData(true);
					int width = cameraThread.previewSize.getValue().width;
					int height = cameraThread.previewSize.getValue().height;
					bitmap = ImageUtility.yvu420spToBitmap(temp,width,height,sinaCamera_preview_angle,false);
					// Recomputes the height from the preview aspect ratio. For example, imageWidth
					// 960 with a 1920x1080 preview gives 540.
					imageHeight = imageWidth*height/width;
					int new_width = 0;
					int new_height = 0;
					// The output is double the stored size, with sides swapped for 90 or 270
					// degrees. For example, 960x540 at 90 degrees gives 1080x1920. Any other angle
					// leaves both sizes at 0, which makes createScaledBitmap throw; the catch
					// below then returns false.
					switch(sinaCamera_preview_angle){
					case 0:
					case 180:
						new_width = imageWidth*2;
						new_height = imageHeight*2;
						break;
					case 90:
					case 270:
						new_width = imageHeight*2;
						new_height = imageWidth*2;
						break;
					}
					
					Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, false);
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					newBitmap.recycle();
					bitmap.recycle();
				}else{
					// Plain JPEG bytes are written unchanged, so the EXIF data read during prepare
					// is kept in the file.
					byte[] jpegRawData = getJpegRawData(true);
					if (jpegRawData != null)
						stream.write(jpegRawData);
					else
						LOG.E(TAG, "Cannot get JPEG raw data from native buffer");
				}
			}
			else if (this.bitmap != null)
			{
				// A Bitmap is used only when no raw bytes are held. It is encoded at quality 100
				// and, unlike the YUV path, is not recycled here.
				this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			}
			else
				throw new RuntimeException("No image to save");
			return true;
		}
		catch (Throwable ex)
		{
			LOG.E(TAG, "Exception occurred while saving image to file", ex);
			// On any failure the raw data is released and the shared total reduced, so a failed
			// save does not keep the buffer alive.
			this.clearJpegRawData();
			return false;
		}
		finally
		{
			// Closes the stream on both success and failure without throwing from the finally
			// block.
			FileUtility.closeSilently(stream);
		}
	}


	// Save JPEG raw data
	public final boolean setJpegRawData(byte[] data)
	{
		// Update data
		if (!FeatureConfig.useNativeJpegRawDataBuffer())
		{
			// In the Java-array mode the reference is kept as given, and null counts as size 0.
			m_JpegRawData = data;
			m_JpegRawDataSize = (data != null) ? data.length : 0;
		}
		else
		{
			// Remove old data
			if (m_NativeJpegRawData != 0)
				clearJpegRawData();
			
			// Save data
			if (data != null && data.length > 0)
			{
				// A returned handle of 0 means the native store refused the data. The method then
				// reports failure before any size is recorded.
				m_NativeJpegRawData = NativeBuffer.add(data);
				if (m_NativeJpegRawData == 0)
				{
					LOG.E(TAG, "Cannot save JPEG raw data to native buffer");
					return (data == null);
				}
				LOG.V(TAG, "setJpegRawData() - native buffer : " + m_NativeJpegRawData);
				// This size is added to the shared total right after the branch. In native mode
				// clearJpegRawData has already subtracted the old size, and null or empty data
				// adds 0.
				m_JpegRawDataSize = data.length;
			}
		}
		
		// Update total raw data size
		updateTotalJpegRawDataSize(m_JpegRawDataSize);
		
		// Complete
		return true;
	}
	
	
	// Update total size of JPEG raw data.
	private static synchronized long updateTotalJpegRawDataSize(long offset)
	{
		// Static and synchronized, so updates from tasks on different threads serialize on the
		// class lock, the same lock getTotalJpegRawDataSize reads under.
		m_TotalJpegRawDataSize += offset;
		return m_TotalJpegRawDataSize;
	}
}
