/*
 * Keeps a small, process-wide cache of downscaled preview bitmaps for captured images, built on
 * the component's background message thread. Callers register a source (a bitmap, JPEG bytes or a
 * file path) and get back a ThumbnailImageInfo handle that sits in the shared static list; each
 * registration posts message 10001, and handleAsyncMessage then picks the first entry not yet
 * processed and scales it. Entries registered without a path are later given one through
 * createThumbnailImage(Handle, Path, long), which moves them from the pending count to the
 * finished count. getThumbnailImage looks entries up by path, and a media-deleted event removes
 * them again.
 */
package com.htc.camera.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Message;

import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.Handle;
import com.htc.camera.HandleList;
import com.htc.camera.LOG;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.io.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Pre-load the thumbnail images in BG thread
 */
public class ThumbnailImagePool extends ServiceCameraComponent implements ThumbnailImageProvider{

    //////////////////////////////////////////////////////////////////////////////////////////
    /// Definition of private data
    //////////////////////////////////////////////////////////////////////////////////////////
	/** A string represents name of the class. */
	private final static String TAG = "ThumbnailImagePool";

	/**
	 * Static, so every pool instance shares the same entries and the two counters below.
	 */
	final static HandleList<ThumbnailImageInfo> m_ThumbnailImagePool = new HandleList<ThumbnailImageInfo>();
	/**
	 * Counts entries that carry a file path; once it reaches 2, each new path entry first evicts
	 * the oldest entry with a path, so about two are kept.
	 */
	static int thumbDone = 0;
	/**
	 * Counts entries registered from a bitmap or JPEG bytes that have no path yet; capped at 2 the
	 * same way, using entries whose path is null.
	 */
	private static int thumbUndone = 0;

	/**
	 * Starts at the screen size; the constructor may lower both values, and since they are static
	 * the change holds for every instance.
	 */
	private static int MAX_THUMB_IMAGE_WIDTH = DisplayDevice.SCREEN_RESOLUTION.actualWidth;
	private static int MAX_THUMB_IMAGE_HEIGHT = DisplayDevice.SCREEN_RESOLUTION.actualHeight;

	protected ThumbnailImagePool(CameraThread parent) {
		super("Thumbnail Image Pool", true, parent, true);

        // Limit the thumbnail size
        if (MAX_THUMB_IMAGE_WIDTH > 512) {
            MAX_THUMB_IMAGE_WIDTH = 512;
            MAX_THUMB_IMAGE_HEIGHT = 288;
        }

		// Drops the cached entry for a deleted file so getThumbnailImage no longer returns its
		// bitmap; only the first matching entry is removed, and the finished count drops with it.
		parent.mediaDeletedEvent.addHandler(new EventHandler<com.htc.camera.MediaEventArgs>() {

			@Override
			public void onEventReceived(Event<com.htc.camera.MediaEventArgs> event, Object sender, com.htc.camera.MediaEventArgs args) {
				if (args.filePath != null) {
					synchronized (this) {
						for (ThumbnailImageInfo thumbInfo : m_ThumbnailImagePool) {
							if (thumbInfo.filePath != null && thumbInfo.filePath.equals(args.filePath)) {
								LOG.V(TAG, "onMediaDeletedEventReceived() - remove deleted thumbnail image");
								// Leaving the loop right after removing keeps the for-each
								// iterator from being used on the changed list.
								m_ThumbnailImagePool.remove(thumbInfo);
								thumbDone--;
								break;
							}
						}
					}
				}
			}
		});
	}

	@Override
	public Handle createThumbnailImage(Bitmap thumbnailImage, int thumbnailType){
		LOG.V(TAG, "createThumbnailImage() - (Bitmap) start");

		ThumbnailImageInfo thumbInfo = new ThumbnailImageInfo(TAG, null, 0, thumbnailImage, null, thumbnailType);

		synchronized(this) {
			ThumbnailImageInfo pendingThumbnailInfo = null;
			// With two pending entries already, the oldest path-less entry is swapped for the new
			// one, so thumbUndone stays at 2 instead of growing.
			if (thumbUndone >= 2){
				for (ThumbnailImageInfo oldThumbInfo : m_ThumbnailImagePool) {
					if (oldThumbInfo.filePath == null) {
						pendingThumbnailInfo = oldThumbInfo;
						// Remove one pending task.
						m_ThumbnailImagePool.remove(pendingThumbnailInfo);
						break;
					}
				}
				m_ThumbnailImagePool.add(thumbInfo);
			} else {
				m_ThumbnailImagePool.add(thumbInfo);
				thumbUndone += 1;
			}
		}

		// Bit 2 or bit 4 asks for the large thumbnail, built on message 10001; bit 1 or bit 4
		// posts 10002, which the switch in handleAsyncMessage does not match, so the base class
		// handles it. For example, type 4 posts both messages and type 1 posts only 10002.
		if((thumbnailType & 2) == 2
				|| (thumbnailType & 4) == 4){
			sendAsyncMessage(10001);
		}
		if((thumbnailType & 1) == 1
				|| (thumbnailType & 4) == 4){
			sendAsyncMessage(10002);
		}

		LOG.V(TAG, "createThumbnailImage() - (Bitmap) end");
		return thumbInfo;
	}

	@Override
	public Handle createThumbnailImage(Bitmap thumbnailImage, Path filePath, long fileTime, int thumbnailType){
		LOG.V(TAG, "createThumbnailImage() - (Bitmap) not implemented");
		return null;
	}

	@Override
	public Handle createThumbnailImage(byte[] jpegRawData, int thumbnailType){
		LOG.V(TAG, "createThumbnailImage() - (jpegRawData) start");

		ThumbnailImageInfo thumbInfo = new ThumbnailImageInfo(TAG, null, 0, null, jpegRawData, thumbnailType);

		synchronized(this) {
			ThumbnailImageInfo pendingThumbnailInfo = null;
			if (thumbUndone >= 2){
				for (ThumbnailImageInfo oldThumbInfo : m_ThumbnailImagePool) {
					if (oldThumbInfo.filePath == null) {
						pendingThumbnailInfo = oldThumbInfo;
						// Remove one pending task.
						m_ThumbnailImagePool.remove(pendingThumbnailInfo);
						break;
					}
				}
				m_ThumbnailImagePool.add(thumbInfo);
			} else {
				m_ThumbnailImagePool.add(thumbInfo);
				thumbUndone += 1;
			}
		}

		// Unlike the bitmap overload, JPEG input always posts 10001 whatever the type bits are;
		// the scaling step still checks bits 2 and 4 itself.
		sendAsyncMessage(10001);

		LOG.V(TAG, "createThumbnailImage() - (jpegRawData) end");
		return thumbInfo;
	}

	@Override
	public Handle createThumbnailImage(byte[] jpegRawData, Path filePath, long fileTime, int thumbnailType){
		LOG.V(TAG, "createThumbnailImage() - (jpegRawData) not implemented");
		return null;
	}

	@Override
	public Handle createThumbnailImage(Path filePath, long fileTime, int thumbnailType) {
		LOG.V(TAG, "createThumbnailImage() - (filePath) start, filePath: "+filePath+" fileTime: "+fileTime);

		ThumbnailImageInfo thumbInfo = new ThumbnailImageInfo(TAG, filePath, fileTime, null, null, thumbnailType);

		synchronized(this) {
			// A request for the same path and the same file time returns the handle already in the
			// list, so no second entry or message is created; the same path with a different time
			// adds a new entry.
			for (ThumbnailImageInfo existingThumbInfo : m_ThumbnailImagePool) {
				if (existingThumbInfo.filePath!= null && existingThumbInfo.filePath.equals(filePath) && (existingThumbInfo.fileTime == fileTime)){
					thumbInfo = existingThumbInfo;
					LOG.V(TAG, "createThumbnailImage() - (filePath) thumbnail already exist");
					return thumbInfo;
				}
			}

			ThumbnailImageInfo pendingThumbnailInfo = null;
			if (thumbDone >= 2){
				for (ThumbnailImageInfo oldThumbInfo : m_ThumbnailImagePool) {
					if (oldThumbInfo.filePath != null) {
						pendingThumbnailInfo = oldThumbInfo;
						// Remove one finish task.
						m_ThumbnailImagePool.remove(pendingThumbnailInfo);
						break;
					}
				}
				m_ThumbnailImagePool.add(thumbInfo);
			} else {
				m_ThumbnailImagePool.add(thumbInfo);
				thumbDone += 1;
			}
		}

		sendAsyncMessage(10001);

		LOG.V(TAG, "createThumbnailImage() - (filePath) end");
		return thumbInfo;
	}

	@Override
	public synchronized void createThumbnailImage(Handle handle, Path filePath, long fileTime) {
		LOG.V(TAG, "createThumbnailImage() - (handle) start");

		ThumbnailImageInfo finishedThumbnailInfo = null;
		if (thumbDone >= 2){
			for (ThumbnailImageInfo oldThumbInfo : m_ThumbnailImagePool) {
				if (oldThumbInfo.filePath != null) {
					finishedThumbnailInfo = oldThumbInfo;
					m_ThumbnailImagePool.remove(finishedThumbnailInfo);
					break;
				}
			}
		} else {
			thumbDone += 1;
		}

		for (int i=0; i<m_ThumbnailImagePool.size(); ++i) {
			ThumbnailImageInfo thumbInfo = m_ThumbnailImagePool.get(i);
			if (thumbInfo.equals(handle)) {
				thumbInfo.filePath = filePath;
				thumbInfo.fileTime = fileTime;
				m_ThumbnailImagePool.set(i, thumbInfo);
				thumbUndone -= 1;
				LOG.V(TAG, "createThumbnailImage() - (handle) thumbDone/Undone in list:"+thumbDone+"/"+thumbUndone);
				LOG.V(TAG, "createThumbnailImage() - (handle) success, filePath:"+filePath+" fileTime:"+fileTime);
				LOG.V(TAG, "createThumbnailImage() - (handle) end");
				break;
			}
		}
	}


	/**
	 * Runs on the background thread after handleAsyncMessage has marked the entry as created; it
	 * does nothing unless type bit 2 or 4 is set.
	 */
	private void createThumbnailImageInterval(ThumbnailImageInfo thumbInfo){
		LOG.V(TAG, "createThumbnailImageInterval() - start");
		int targetThumbWidth = MAX_THUMB_IMAGE_WIDTH;
		int targetThumbHeight = MAX_THUMB_IMAGE_HEIGHT;

		if ((thumbInfo.thumbnailType & 2) == 2
				|| (thumbInfo.thumbnailType & 4) == 4) {
			// The source size comes from the bitmap's own dimensions, else from the JPEG header,
			// else by reading the whole file into the JPEG buffer so the same decoding path can be
			// used.
			Size imageSize = new Size();
			if(thumbInfo.thumbnailBitmap != null){
				imageSize.height = thumbInfo.thumbnailBitmap.getHeight();
				imageSize.width = thumbInfo.thumbnailBitmap.getWidth();
			}else if(thumbInfo.thumbnailJpegRawData != null){
				imageSize = ImageUtility.getPixelSize(thumbInfo.thumbnailJpegRawData);
				LOG.V(TAG, "createThumbnailImageInterval() - check orientation");
			}else if(thumbInfo.filePath != null){
				try {
					File file = new File(thumbInfo.filePath.getFullPath());
					thumbInfo.thumbnailJpegRawData = new byte[(int)file.length()];
					FileInputStream fis = new FileInputStream(file);
					fis.read(thumbInfo.thumbnailJpegRawData);
					fis.close();

					imageSize = ImageUtility.getPixelSize(thumbInfo.filePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Swap the target size for landscape images
			if(imageSize.height <= imageSize.width){
				int temp = targetThumbHeight;
				targetThumbHeight = targetThumbWidth;
				targetThumbWidth = temp;
			}

			Size thumbSize = ImageUtility.getRatioStretchSize(targetThumbHeight, targetThumbWidth, imageSize.width, imageSize.height, false);
			LOG.V(TAG, "createThumbnailImageInterval() - imageSize:"+imageSize.toString()+" Target thumbSize:"+thumbSize.toString());

			Bitmap thumbnailImage = null;
			if(thumbInfo.thumbnailBitmap != null){
				thumbnailImage = ThumbnailUtils.extractThumbnail(thumbInfo.thumbnailBitmap, thumbSize.width, thumbSize.height);
			}else if(thumbInfo.thumbnailJpegRawData != null){
				thumbnailImage = ThumbnailUtility.createJpegThumbnail(thumbInfo.thumbnailJpegRawData, imageSize, thumbSize);
			}
			if (thumbnailImage != null) {
				LOG.V(TAG, "createThumbnailImageInterval() - thumbSize:" +thumbnailImage.getWidth() +" x " + thumbnailImage.getHeight() );
			// Stored thumbnails are kept in RGB_565; a bitmap in any other config is copied into
			// RGB_565.
			if(!thumbnailImage.getConfig().equals(Bitmap.Config.RGB_565)){ // Copy Bitmap to RGB_565
						thumbnailImage = thumbnailImage.copy(Bitmap.Config.RGB_565, false);
					}
			}
			thumbInfo.thumbnailImageLarge = thumbnailImage;

			//clear jpegData
			thumbInfo.thumbnailBitmap = null;
			thumbInfo.thumbnailJpegRawData = null;

			for (int i=0; i<m_ThumbnailImagePool.size(); ++i) {
				ThumbnailImageInfo largeInfo = m_ThumbnailImagePool.get(i);
				// The entry found here is the same object as thumbInfo, so the set call writes it
				// back to the same slot.
				if (largeInfo.equals(thumbInfo)) {
					m_ThumbnailImagePool.set(i, thumbInfo);
					LOG.V(TAG, "createThumbnailImageInterval() - end");
					break;
				}
			}
		}
	}

	@Override
	public Bitmap getThumbnailImage(Path filePath, int thumbnailType) {
		LOG.V(TAG, "getThumbnailImage() - start, filePath: "+filePath);

		Bitmap thumbnail = null;

		for (ThumbnailImageInfo existingThumbInfo : m_ThumbnailImagePool) {
			if (existingThumbInfo.filePath!= null && existingThumbInfo.filePath.equals(filePath)) {
				// thumbCreated is set when the work is picked up, not when it ends, so a null
				// bitmap can come back while scaling is still running.
				if(existingThumbInfo.thumbCreated){
					LOG.V(TAG, "getThumbnailImage() - success");
					thumbnail = existingThumbInfo.thumbnailImageLarge;
				} else {
					LOG.V(TAG, "getThumbnailImage() - thumbnail not yet created");
				}
				return thumbnail;
			}
		}

		LOG.V(TAG, "getThumbnailImage() - thumbnail not found");
		return thumbnail;
	}

	@Override
	protected void handleAsyncMessage(Message msg) {
		switch(msg.what){
			case 10001:
				// Each 10001 message handles one entry: the first one not yet created is claimed
				// under the lock and then scaled outside it, so several registrations produce one
				// thumbnail per message, in list order.
				ThumbnailImageInfo thumbInfo = null;
				synchronized(this) {
					for (ThumbnailImageInfo existingThumbInfo : m_ThumbnailImagePool) {
						if(!existingThumbInfo.thumbCreated){
							thumbInfo = existingThumbInfo;
							m_ThumbnailImagePool.get(m_ThumbnailImagePool.indexOf( existingThumbInfo )).thumbCreated = true;
							break;
						}
					}
				}
				if (thumbInfo != null){
					createThumbnailImageInterval(thumbInfo);
				}

				break;

			default:
				super.handleAsyncMessage(msg);
				break;
		}
	}

	/**
	 * One pool entry and the handle given to callers; thumbCreated marks that a 10001 message has
	 * claimed it for scaling.
	 */
	final static class ThumbnailImageInfo extends Handle {

		public Path filePath;
		public long fileTime;
		public Bitmap thumbnailImageLarge;
		public Bitmap thumbnailImageSmall;
		public Bitmap thumbnailBitmap;
		public byte[] thumbnailJpegRawData;
		public int thumbnailType;
		public boolean thumbCreated;

		public ThumbnailImageInfo(String owner, Path filePath, long fileTime,
											Bitmap bitmap, byte[] jpegRawData,
											int thumbnailType) {
			super(owner);
			this.filePath = filePath;
			this.fileTime = fileTime;
			this.thumbnailImageLarge = null;
			this.thumbnailImageSmall = null;
			this.thumbnailBitmap = bitmap;
			this.thumbnailJpegRawData = jpegRawData;
			this.thumbnailType = thumbnailType;
			this.thumbCreated = false;
		}
	}
}
