/*
 * Registers an already recorded video rather than writing one. The path comes from the filePath
 * field, the file step does nothing, and the media store step either updates the row at
 * existentContentUri or inserts a new row with duration, location and extra type values. The
 * constructor turns off conflict renaming and marks the task as not single-shot.
 */
package com.htc.camera.io;

import android.content.ContentValues;
import android.net.Uri;

import com.htc.camera.CameraThread;
import com.htc.camera.Duration;
import com.htc.camera.LOG;
import com.htc.camera.MediaProvider;
import com.htc.camera.media.MediaInfo;

import java.io.File;

public class SaveVideoTask extends SaveMediaTask
{
    public volatile Path filePath;
    public volatile long duration;
    public volatile boolean isSlowMotion;
    public volatile Uri existentContentUri;

    public SaveVideoTask(CameraThread cameraThread)
    {
        super(cameraThread);

        // Defaults
        this.preventFileNameConflict = false;
        this.isSingleShot = false;
    }

    @Override
    protected Path getAvailableFileName()
    {
        return this.filePath;
    }

    @Override
    protected Uri onInsertIntoMediaStore(MediaInfo info)
    {
        // A missing taken time is filled from the file's modification time; lastModified returns 0
        // for a missing file, which leaves the value at 0.
        if (this.takenDateTime <= 0)
        {
            try
            {
                File file = new File(this.filePath.getFullPath());
                this.takenDateTime = file.lastModified();
            }
            catch (Throwable ex)
            {
                LOG.E(TAG, "onInsertIntoMediaStore() - Cannot get video file modified time", ex);
                this.takenDateTime = 0;
            }
        }
        if(null != this.existentContentUri){
            LOG.V(TAG, "onInsertIntoMediaStore() - Update ", this.existentContentUri);
            // duration/1000*1000 drops the sub-second part in the same unit, for example 12345
            // becomes 12000.
            int updatedResult = MediaProvider.updateVideo(
                this.cameraActivity,
                this.existentContentUri,
                this.filePath,
                this.gpsLocation,
                this.fileFormat,
                this.takenDateTime,
                this.duration/1000*1000,
                this.prepareMediaStoreValues(this.filePath));
            // Only an update of exactly one row counts as success; anything else falls through to
            // inserting a new row.
            if(1 == updatedResult) return this.existentContentUri;
            LOG.E(TAG, "onInsertIntoMediaStore() - Fail to update media store");
        }
        ContentValues preparedValues = this.prepareMediaStoreValues(this.filePath);
        if (this.captureHandle != null && this.captureHandle.cameraType.isFrontCamera()) {
            if ( preparedValues == null ) {
                preparedValues = new ContentValues();
            }
            // An existing type value from prepareMediaStoreValues is kept and the bit is ORed in,
            // for example a slow-motion value of 4 becomes 0x2004.
            long htcType = 0;
            if(preparedValues.containsKey("htc_type")){
                htcType = preparedValues.getAsInteger("htc_type");
            }
            // Mark as front camera video
            htcType = htcType | 0x2000L;
            preparedValues.put("htc_type", (int)htcType);
            LOG.V(TAG , "onInsertIntoMediaStore htcType:"+htcType );
        }
        LOG.V(TAG , "onInsertIntoMediaStore preparedValues:"+preparedValues );
        return MediaProvider.insertVideo(
            this.cameraActivity,
            this.storage,
            this.filePath.directoryPath,
            this.filePath.fileName,
            this.gpsLocation,
            this.fileFormat,
            this.takenDateTime,
            this.duration/1000*1000,
            preparedValues
            );
    }

    @Override
    protected boolean onSaveMediaToFile(Path filePath)
    {
        // Nothing is written because the video file already exists at filePath.
        return true;
    }

    @Override
    protected ContentValues prepareMediaStoreValues(Path filePath)
    {
        if (this.isSlowMotion)
        {
            LOG.V(TAG, "prepareMediaStoreValues() - Set slow motion type");
            ContentValues values = new ContentValues();
            values.put("htc_type", 4);
            return values;
        }
        return super.prepareMediaStoreValues(filePath);
    }

    /**
     * Copies the duration, read as milliseconds, into the shared MediaInfo before saving
     * continues.
     */
    @Override
    protected boolean onPrepareSavingMediaToFile(Path filePath)
    {
        // Call super method
        if (!super.onPrepareSavingMediaToFile(filePath))
            return false;

        // Update information
        this.getSavedMediaInfo().duration = Duration.fromMilliseconds(this.duration);

        // Done
        return true;
    }
}
