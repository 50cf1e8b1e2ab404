/*
 * Turns a save handle and result into a media event. With a null task, the capture handle and
 * media info are null and the media counts as the last one.
 */
package com.htc.camera.io;

import com.htc.camera.Handle;
import com.htc.camera.media.MediaEventArgs;

public class MediaSaveEventArgs extends MediaEventArgs {
	
	public final Handle savingHandle;
	
	public final FileSaveResult result;
	
	public MediaSaveEventArgs(Handle handle, SaveMediaTask task, FileSaveResult result)
	{
		super(task != null ? task.captureHandle : null,
			  task != null ? task.getSavedMediaInfo() : null,
			  task != null ? task.isLastMedia : true);
		
		this.savingHandle = handle;
		this.result = result;
	}
}
