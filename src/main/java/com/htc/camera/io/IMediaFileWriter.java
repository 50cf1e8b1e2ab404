package com.htc.camera.io;

import com.htc.camera.CloseableHandle;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.IComponent;

/**
 * Media file writer.
 */
public interface IMediaFileWriter extends IComponent
{
    //////////////////////////////////////////////////////////////////////////
	// Variable (Event)
	//////////////////////////////////////////////////////////////////////////

    /**
     * Raised when media file is saved.
     * <p>Type: {@link EventKey}&lt;{@link MediaSaveEventArgs}&gt;</p>
     */
    EventKey<MediaSaveEventArgs> EVENT_MEDIA_FILE_SAVED = new EventKey<>("MediaFileSaved", MediaSaveEventArgs.class, IMediaFileWriter.class);
    
    /**
     * Raised when media saving task is cancelled.
     * <p>Type: {@link EventKey}&lt;{@link MediaSaveEventArgs}&gt;</p>
     */
    EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVE_CANCELLED = new EventKey<>("MediaSaveCancelled", MediaSaveEventArgs.class, IMediaFileWriter.class);
    
    /**
     * Raised when media fails to save.
     * <p>Type: {@link EventKey}&lt;{@link MediaSaveEventArgs}&gt;</p>
     */
    EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVE_FAILED = new EventKey<>("MediaSaveFailed", MediaSaveEventArgs.class, IMediaFileWriter.class);
    
    /**
     * Raised when media is saved successfully.
     * <p>Type: {@link EventKey}&lt;{@link MediaSaveEventArgs}&gt;</p>
     */
    EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVED = new EventKey<>("MediaSaved", MediaSaveEventArgs.class, IMediaFileWriter.class);
    
    /**
     * Raised when some media is going to be saved.
     * <p>Type: {@link EventKey}&lt;{@link MediaSaveEventArgs}&gt;</p>
     */
    EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVING = new EventKey<>("MediaSaving", MediaSaveEventArgs.class, IMediaFileWriter.class);
	
	
	//////////////////////////////////////////////////////////////////////////
	//// Abstract Methods
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get capacity of media queue.
	 * @return Capacity of media queue.
	 */
	long getMediaQueueCapacity();
	
	/**
	 * Get current size of media queue.
	 * @return Queue size.
	 */
	long getMediaQueueSize();
	
	/**
	 * Save a media to file.
	 * @param task Saving task.
	 * @return Handle to cancel pending media-saving operation.
	 */
	CloseableHandle saveMedia(SaveMediaTask task);
	
	/**
	 * Suspend updating media store.
	 * Caller must use returned handle to resume updating media store.
	 * @return Handle to resume updating media store.
	 */
	CloseableHandle suspendUpdatingMediaStore();

}
