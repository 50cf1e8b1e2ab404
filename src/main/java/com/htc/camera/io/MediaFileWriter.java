/*
 * Saves queued media on a private writer thread in two stages. saveMedia puts a task on the save
 * queue, saveOneMedia writes the file and moves the handle onto the media-store queue, and
 * insertOneMediaIntoMediaStore then registers it. One semaphore counts pending work for both
 * queues, and each pass of writerProc tries a save before a media-store insert. Progress goes out
 * as messages 10001 to 10004, which handleMessage turns into saving, file-saved, saved and failed
 * events. Inserts can be held back by suspension handles, and single-shot saves run a timer that
 * warns the storage UI when writing is slow.
 */
package com.htc.camera.io;

import android.graphics.Bitmap;
import android.os.Message;

import com.htc.camera.CameraThread;
import com.htc.camera.CloseableHandle;
import com.htc.camera.Handle;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Reference;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.ThumbnailMediaManager;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.CameraComponent;
import com.htc.camera.component.IComponent;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.debug.TimerControllerBase.TimerCallback;
import com.htc.camera.imaging.Size;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.media.ThumbnailImageProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

final class MediaFileWriter extends CameraComponent implements IMediaFileWriter {

	/**
	 * Handles whose files are written and are waiting for media-store insertion. This queue's
	 * monitor also guards m_MediaStoreUpdateSuspendHandles.
	 */
	private final ArrayDeque<SaveHandle> m_MediaStoreTaskQueue = new ArrayDeque<SaveHandle>();
	/**
	 * Open suspension handles. While the list is non-empty no insertion runs, and nested
	 * suspensions need every handle closed before inserts resume.
	 */
	private final ArrayList<Handle> m_MediaStoreUpdateSuspendHandles = new ArrayList<Handle>();
	private final ArrayDeque<SaveHandle> m_SaveTaskQueue = new ArrayDeque<SaveHandle>();
	private ThumbnailMediaManager m_ThumbnailImageManager;
	private final Size m_ThumbnailImageSize = new Size();
	private volatile ThumbnailImageProvider m_ThumbnailImagePool;
	/**
	 * Starts with zero permits. One permit is released per queued save, per media-store entry
	 * allowed to run, and once on deinitialize, so the writer thread sleeps when there is no work.
	 */
	private final Semaphore m_WriterSemaphore = new Semaphore(0);
	StorageComponent m_SDCardUI;
	private IStorageManager m_StorageManager;
	private Thread m_WriterThread;
	private TimerControllerBase m_TimeoutController;
	private Handle m_SavingTimerHandle;

	private boolean cancelSavingMedia(Handle handle) {

		LOG.E(TAG, "cancelSavingMedia() - Not implemented");
		return false;
	}

	@Override
	protected void deinitializeOverride() {

		// Wakes the writer thread. Once both queues are drained, an empty pass sees the
		// deinitializing state and ends writerProc.
		m_WriterSemaphore.release();
		m_WriterThread = null;
		super.deinitializeOverride();
	}

	@Override
	public long getMediaQueueCapacity() {

		// Fixed at 33554432 (32 × 1024 × 1024), in the same units as getMediaQueueSize.
		return 33554432L;
	}

	@Override
	public long getMediaQueueSize() {

		return SaveImageTask.getTotalJpegRawDataSize();
	}

	@Override
	protected void handleMessage(Message msg) {

		// Codes sent by the writer thread so the events are raised through this component's
		// handler rather than on the writer thread.
		switch (msg.what) {
		case 10001:
			this.onMediaSaving((SaveHandle) msg.obj);
			break;

		case 10002:
			this.onMediaFileSaved((SaveHandle) msg.obj);
			break;

		case 10003:
			this.onMediaSaved((SaveHandle) msg.obj);
			break;

		case 10004:
			this.onMediaSaveFailed((SaveHandle) msg.obj);
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}

	@Override
	protected void initializeOverride() {

		super.initializeOverride();
		
		this.m_ThumbnailImageManager = this.getCameraThreadComponent(ThumbnailMediaManager.class);
		this.m_ThumbnailImageSize.width = this.getDimension(R.dimen.MediaFileWriter_ThumbnailImageWidth);
		this.m_ThumbnailImageSize.height = this.getDimension(R.dimen.MediaFileWriter_ThumbnailImageHeight);
		if(m_TimeoutController == null){
			m_TimeoutController =this.getCameraThreadComponent(TimerControllerBase.class);	
		}
		this.m_StorageManager = this.getComponent(IStorageManager.class);
		this.m_ThumbnailImagePool = this.getComponent(ThumbnailImageProvider.class);

		// The RESUMING handler is registered through the activity's invokeAsync, so storage
		// counters are prepared again each time the activity resumes.
		this.getCameraActivity().invokeAsync(new Runnable() {

			@Override
			public void run() {

				getCameraActivity().addEventHandler(HTCCamera.EVENT_RESUMING, new EventHandler<EventArgs>() {

					@Override
					public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {

						prepare(null);
					}
				});
			}
		});

		if (this.m_StorageManager != null) {
			this.m_StorageManager.addEventHandler(IStorageManager.EVENT_STORAGE_ADDED, new EventHandler<StorageEventArgs>() {

				@Override
				public void onEventReceived(Object sender, EventKey<StorageEventArgs> key, StorageEventArgs e) {

					prepare(e.storage);
				}
			});
		}

		this.prepare(null);
	}

	private boolean insertOneMediaIntoMediaStore() {

		SaveHandle handle;

		synchronized (m_MediaStoreTaskQueue) {
			// Returns without polling, so the permit just taken is spent. resumeUpdatingMediaStore
			// later releases one permit per queued entry to make up for it.
			if (m_MediaStoreUpdateSuspendHandles.size() > 0) {
				LOG.W(TAG, "insertOneMediaIntoMediaStore() - Media store update is suspended");
				return false;
			}

			handle = m_MediaStoreTaskQueue.pollFirst();
		}

		if (handle == null) {
			return false;
		}

		LOG.V(TAG, "insertOneMediaIntoMediaStore() - Start");
		LOG.V(TAG, "insertOneMediaIntoMediaStore() - Handle : ", handle);

		try {
			// A false result and a thrown error both end in message 10004 with UNKNOWN_ERROR. The
			// method still returns true, so writerProc counts the pass as work done.
			if (handle.saveMediaTask.insertIntoMediaStore()) {
				sendMessage(this, 10003, 0, 0, handle);
			}
			else {
				handle.result = FileSaveResult.UNKNOWN_ERROR;
				sendMessage(this, 10004, 0, 0, handle);
			}
		}
		catch (Throwable e) {
			LOG.E(TAG, "insertOneMediaIntoMediaStore() - Fail to update media store", e);
			handle.result = FileSaveResult.UNKNOWN_ERROR;
			sendMessage(this, 10004, 0, 0, handle);
		}

		LOG.V(TAG, "insertOneMediaIntoMediaStore() - End");

		return true;
	}

	private void onMediaFileSaved(SaveHandle handle) {

		this.raiseEvent(EVENT_MEDIA_FILE_SAVED, new MediaSaveEventArgs(handle, handle.saveMediaTask, FileSaveResult.SUCCEEDED));
	}

	private void onMediaSaved(SaveHandle handle) {

		this.raiseEvent(EVENT_MEDIA_SAVED, new MediaSaveEventArgs(handle, handle.saveMediaTask, FileSaveResult.SUCCEEDED));
	}

	private void onMediaSaveFailed(SaveHandle handle) {

		this.raiseEvent(EVENT_MEDIA_SAVE_FAILED, new MediaSaveEventArgs(handle, handle.saveMediaTask, handle.result));
	}

	private void onMediaSaving(SaveHandle handle) {

		this.raiseEvent(EVENT_MEDIA_SAVING, new MediaSaveEventArgs(handle, handle.saveMediaTask, FileSaveResult.SUCCEEDED));
	}

	/**
	 * With a storage, only that storage is prepared; with null, every storage from the storage
	 * manager is prepared. The scan runs only on the TaskQueueComponent thread and is skipped,
	 * with an error log, if that queue is missing or refuses the task.
	 */
	final void prepare(IStorage storage) {

		final List<IStorage> list;

		if (storage != null) {
			list = new ArrayList<IStorage>();
			list.add(storage);
		}
		else {
			if (this.m_StorageManager == null) {
				LOG.E(TAG, "prepare() - No IStorageManager interface");
				return;
			}

			list = this.m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
		}

		TaskQueueComponent backgroundWorker = this.getCameraThreadComponent(TaskQueueComponent.class);

		if (backgroundWorker != null) {
			if (backgroundWorker.enqueueTask(new Runnable() {

				@Override
				public void run() {

					prepareInternal(list);
				}
			}) == null) {
				LOG.E(TAG, "prepare() - Cannot do preparation in background thread");
			}
		}
		else {
			LOG.E(TAG, "prepare() - No ISharedBackgroundWorker interface");
		}
	}

	final void prepareInternal(List<IStorage> storageList) {

		if ((storageList == null) || storageList.isEmpty()) {
			return;
		}

		LOG.V(TAG, "prepareInternal(", storageList, ") - Start");

		Reference<Integer> dirCount = new Reference<Integer>();
		Reference<Integer> fileCount = new Reference<Integer>();

		for (IStorage storage : storageList) {
			LOG.V(TAG, "prepareInternal() - Get directory/file counters for ", storage);

			String dcimPath = DCFUtility.getDcimPath(storage);
			String path = storage.getProperty(IStorage.PROPERTY_DIRECTORY);
			// dirCount and fileCount are not read afterwards. A failed counter search is logged
			// and the loop goes on to the remaining storages.
			FileUtility.clearCachedFileCount(path);

			if (!DCFUtility.findNextDirAndFileCounters(this.getSettings(), dcimPath, DCFInfo.DEFAULT, FileFormat.Jpeg, FileUtility.InformationSource.FileSystem,
					dirCount, fileCount)) {
				LOG.E(TAG, "prepare() - Cannot get directory/file counters");
			}
		}

		LOG.V(TAG, "prepareInternal() - End");
	}

	/**
	 * Called from a suspension handle's onClose. An unknown or already-removed handle only logs an
	 * error.
	 */
	final void resumeUpdatingMediaStore(Handle handle) {

		if (handle == null) {
			LOG.W(TAG, "resumeUpdatingMediaStore() - Null handle");
		}
		else {
			synchronized (m_MediaStoreTaskQueue) {
				if (m_MediaStoreUpdateSuspendHandles.remove(handle)) {
					int size = m_MediaStoreUpdateSuspendHandles.size();
					LOG.V(TAG, "resumeUpdatingMediaStore() - Handle count : ", size);

					if (size == 0) {
						// Permits are released only when the last suspension ends, one per waiting
						// entry. For example, two files saved during a suspension give two permits
						// and two insert passes.
						this.m_WriterSemaphore.release(this.m_MediaStoreTaskQueue.size());
					}
				}
				else {
					LOG.E(TAG, "resumeUpdatingMediaStore() - Invalid handle");
				}
			}
		}
	}

	/**
	 * Returns null for a null task. Otherwise the returned handle is the savingHandle in every
	 * event raised for this save.
	 */
	@Override
	public CloseableHandle saveMedia(SaveMediaTask task) {

		SaveHandle handle = null;

		if (task == null) {
			Debugger.printArgumentNullLog("task");
		}
		else {
			handle = new SaveHandle(task);
			LOG.V(TAG, "saveMedia() - Create handle : ", handle);

			synchronized (m_SaveTaskQueue) {
				this.m_SaveTaskQueue.addLast(handle);
			}

			// One permit per queued task, so each save gets its own pass of writerProc.
			this.m_WriterSemaphore.release();
		}

		return handle;
	}

	private boolean saveOneMedia() {

		SaveHandle handle;

		synchronized (m_SaveTaskQueue) {
			handle = this.m_SaveTaskQueue.pollFirst();
		}

		if (handle == null) {
			return false;
		}

		LOG.V(TAG, "saveOneMedia() - Start");
		LOG.V(TAG, "saveOneMedia() - Handle : ", handle);

		// hook timer here
		if(handle.saveMediaTask.isSingleShot){
			// Single-shot saves start a 5000 ms timer. If it expires before the stop below, the
			// storage UI is told the card is slow.
			this.startSavingTimeoutTimer();
		}

		Bitmap bitmap = null;

		try {
			boolean prepareMedia = handle.saveMediaTask.prepareSavingMedia();

			// A thumbnail is decoded only for image tasks whose preparation succeeded, that ask
			// for one, and whose width and height are known. A missing orientation counts as 0
			// degrees.
			if (prepareMedia && (handle.saveMediaTask instanceof SaveImageTask) && handle.saveMediaTask.prepareThumbnailImage) {
				SaveImageTask task = (SaveImageTask) handle.saveMediaTask;

				if ((this.m_ThumbnailImageManager != null) && (task.imageWidth != null) && (task.imageHeight != null)) {
					byte[] jpegData = task.getJpegRawData(false);

					if (jpegData != null) {
						LOG.V(TAG, "saveOneMedia() - Create thumbnail image - start");
						int degreeToRotate = (task.orientation != null) ? task.orientation : 0;
						bitmap = ThumbnailUtility.createJpegThumbnailWithOrientation(jpegData, task.imageWidth, task.imageHeight, this.m_ThumbnailImageSize.width, this.m_ThumbnailImageSize.height, degreeToRotate);
						LOG.V(TAG, "saveOneMedia() - Create thumbnail image - end");
					}
				}
			}

			if (prepareMedia) {
				handle.saveMediaTask.createThumbnailImageBeforeSavingMedia(this.m_ThumbnailImagePool);
			}

			// Sent before the file is written, so listeners get the saving event first.
			this.sendMessage(this, 10001, 0, 0, handle);

			// Only a successful write caches the thumbnail and sends 10002. The handle is queued
			// for media-store insertion in either case.
			if (handle.saveMediaTask.saveMedia()) {
				if ((bitmap != null) && (handle.saveMediaTask.takenDateTime > 0)) {
					MediaInfo info = handle.saveMediaTask.getSavedMediaInfo();

					if ((info != null) && (info.filePath != null)) {
						try {
							// The cache key is the full path plus the taken time. A cache error is
							// logged and does not turn the saved file into a failure.
							this.m_ThumbnailImageManager.addCachedThumbnailImage(info.getFullPath(), handle.saveMediaTask.takenDateTime, bitmap);
						}
						catch (Throwable e) {
							LOG.E(TAG, "saveOneMedia() - Error occurs while adding cached thumbnail", e);
						}
					}
				}

				this.sendMessage(this, 10002, 0, 0, handle);
			}

			LOG.V(TAG, "saveOneMedia() - Media saved, schedule media store data insertion");
			synchronized (m_MediaStoreTaskQueue) {
				this.m_MediaStoreTaskQueue.addLast(handle);

				// While suspended, no permit is released here; resumeUpdatingMediaStore releases
				// it later.
				if (this.m_MediaStoreUpdateSuspendHandles.size() == 0) {
					this.m_WriterSemaphore.release();
				}
				else {
					LOG.W(TAG, "saveOneMedia() - Media store update is suspended");
				}
			}
		}
		catch (Throwable e) {
			LOG.E(TAG, "saveOneMedia() - Fail to save media", e);
			handle.result = FileSaveResult.UNKNOWN_ERROR;
			this.sendMessage(this, 10004, 0, 0, handle);
		}
		finally {
			// The thumbnail bitmap is recycled on every path, including failures.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		// Runs after every pass, single-shot or not and also after a caught failure, so a timer
		// started above is always stopped.
		this.stopSavingTimeoutTimer();

		LOG.V(TAG, "saveOneMedia() - end");

		return true;
	}
	
	/**
	 * Timer calls must run on the dependency thread. When called from the writer thread, the
	 * method reposts itself through invokeAsync. Any running timer is stopped first, so only one
	 * handle is kept.
	 */
	final void startSavingTimeoutTimer(){
    	if(this.isDependencyThread()){
    		if(m_TimeoutController!=null){
    			if(m_SavingTimerHandle != null){
    				m_TimeoutController.stopTimer(m_SavingTimerHandle);
    			}
    			m_SavingTimerHandle = m_TimeoutController.startTimer("Saving file timer", 5000L, m_SavingTimeoutCallback, this, null);

    			LOG.V(TAG,"startSavingTimeoutTimer timerHandle:" +m_SavingTimerHandle);

    		}
    	}else{
    		boolean isSuccess = invokeAsync(new Runnable(){
				@Override
				public void run() {
					LOG.V(TAG,"startSavingTimeoutTimer invokeAsync");
					startSavingTimeoutTimer();
				}});
			if(!isSuccess){
				LOG.V(TAG,"startSavingTimeoutTimer no run");	
			}
    	} 	
	}
	
	/**
	 * Follows the same thread rule as startSavingTimeoutTimer. The stored handle is not cleared
	 * after stopping.
	 */
	final void stopSavingTimeoutTimer() {
		if (this.isDependencyThread()) {
			if (m_TimeoutController != null) {				
				LOG.V(TAG, "stopSavingTimeoutTimer timerHandle:" + m_SavingTimerHandle);

				if (m_SavingTimerHandle != null) {
					m_TimeoutController.stopTimer(m_SavingTimerHandle);
				}				
			}
		} else {
			boolean isSuccess = invokeAsync(new Runnable() {
				@Override
				public void run() {
					LOG.V(TAG, "stopSavingTimeoutTimer invokeAsync");
					stopSavingTimeoutTimer();
				}
			});
			if (!isSuccess) {
				LOG.V(TAG, "stopSavingTimeoutTimer no run");
			}
		}
	}
	
	/**
	 * Looks up the StorageComponent once and keeps it in m_SDCardUI, then posts the
	 * low-performance notice to that component's own thread.
	 */
	private final TimerCallback m_SavingTimeoutCallback = new TimerCallback(){
		@Override
		public void onTimeout(Handle handle, String id, long baseTime,long currentTime, Object userData) {	
			LOG.V(TAG,"onSavingFileTimeout Handle:"+ handle +",name:"+id);
			if(m_SDCardUI==null){
				m_SDCardUI = getUIComponent(StorageComponent.class);
			}
			if(m_SDCardUI != null){
				m_SDCardUI.invokeAsync(new Runnable(){
					@Override
					public void run() {
						LOG.V(TAG,"onSavingFileTimeout - Notify SD card performance low: Single");
						m_SDCardUI.notifySDCardPerformanceLow();
					}	
				});
			}else{
				LOG.W(TAG, "onSavingFileTimeout - Cannot find ISDCardUI");
			}			
		}
	};

	/**
	 * Each call adds a separate handle, and closing it calls resumeUpdatingMediaStore. Inserts
	 * restart only after all open handles are closed.
	 */
	@Override
	public CloseableHandle suspendUpdatingMediaStore() {

		CloseableHandle handle = new CloseableHandle("SuspendUpdatingDB") {

			@Override
			protected void onClose(int flags) {

				resumeUpdatingMediaStore(this);
			}
		};

		synchronized (m_MediaStoreTaskQueue) {
			this.m_MediaStoreUpdateSuspendHandles.add(handle);
			LOG.V(TAG, "suspendUpdatingMediaStore() - Handle count : ", this.m_MediaStoreUpdateSuspendHandles.size());

			return handle;
		}
	}

	/**
	 * Body of the writer thread: each permit buys one pass. The loop ends on interruption, or when
	 * a pass finds no work while the component is deinitializing or deinitialized.
	 */
	final void writerProc() {

		LOG.W(TAG, "writeProc() - Start");

		while (true) {
			try {
				this.m_WriterSemaphore.acquire();
			}
			catch (InterruptedException e) {
				LOG.E(TAG, "writeProc() - Interrupted");
				break;
			}

			boolean processed = this.saveOneMedia();

			if (!processed) {
				processed = this.insertOneMediaIntoMediaStore();

				if (!processed) {
					IComponent.State state = this.getProperty(PROPERTY_STATE);

					if (state == IComponent.State.DEINITIALIZING || state == IComponent.State.DEINITIALIZED) {
						LOG.W(TAG, "writeProc() - Component is deinitialized");
						break;
					}
				}
			}
		}

		LOG.W(TAG, "writeProc() - End");
	}

	/**
	 * Carries the task through both queues and holds the failure result that onMediaSaveFailed
	 * reports.
	 */
	private class SaveHandle extends CloseableHandle {

		public volatile FileSaveResult result;
		public final SaveMediaTask saveMediaTask;

		public SaveHandle(SaveMediaTask task) {

			super("Save media");
			this.saveMediaTask = task;
		}

		@Override
		protected void onClose(int flags) {

			MediaFileWriter.this.cancelSavingMedia(this);
		}
	}

	{
		// Runs after the superclass constructor and before the constructor body, which starts the
		// thread.
		this.m_WriterThread = new Thread() {

			@Override
			public void run() {

				writerProc();
			}
		};
	}

	public MediaFileWriter(CameraThread context) {

		super("Media File Writer", true, context);
		// Started before initializeOverride. The thread blocks on the semaphore, which has no
		// permits until the first save or deinitialize.
		this.m_WriterThread.start();
	}
}
