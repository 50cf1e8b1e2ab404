/*
 * Saves one captured media item and registers it in the media store. saveMedia runs
 * prepareSavingMedia first: it checks the activity and storage, picks the path and records it in
 * the shared MediaInfo, renames any clashing file and calls the subclass prepare hook. saveMedia
 * then calls onSaveMediaToFile, builds a thumbnail if one was requested, persists DCF counters,
 * bumps the cached file count and calls onMediaSaved. insertIntoMediaStore is a separate later
 * step that reads the same MediaInfo. Any failure sets isSaveFailed and calls onMediaSaveFailed,
 * and isSaveFailed makes the media store insert be skipped.
 */
package com.htc.camera.io;

import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.Settings;
import com.htc.camera.media.ImageMediaInfo;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.media.ThumbnailImageProvider;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public abstract class SaveMediaTask
{
    /**
     * Cached outcome of prepareSavingMedia, null until it first runs, so later calls (saveMedia
     * calls it again) return the same answer without choosing a new path or backing up files a
     * second time.
     */
    private Boolean                            m_PrepareSavingMediaToFileResult;

    // Media Data
    public volatile FileFormat                 fileFormat;
    public volatile boolean                    isLastMedia = true;
    /**
     * Set by every failed prepare or save step; insertIntoMediaStore checks it and skips the media
     * store when it is true.
     */
    public volatile boolean                    isSaveFailed = false;
    /**
     * Copied into MediaInfo.takenTime during prepare and again during the media store insert, so a
     * value filled in by a subclass insert (as the video task does) is the one kept.
     */
    public volatile long                       takenDateTime;
    public volatile Integer                    orientation;
    public volatile Location                   gpsLocation;
    public volatile IStorage                   storage;
    public volatile CaptureHandle              captureHandle;
    public volatile boolean                    isGeoTaggingEnabled;
    public volatile boolean                    isSingleShot = true;
    /**
     * When true, prepare asks getTempFileName instead of getAvailableFileName; the base version
     * returns null, which fails prepare unless a subclass overrides it.
     */
    public volatile boolean                    isTempMedia = false;

    // DCF
    public volatile DCFInfo                    dcfInfo;
    public volatile boolean                    prepareThumbnailImage = true;
    /**
     * When true, an existing file at the chosen path is renamed aside before the new media is
     * written.
     */
    public volatile boolean                    preventFileNameConflict = true;

    // Thumbnail Image
    private volatile ThumbnailImageProvider    m_ThumbnailImagePool;
    private volatile Handle                    m_ThumbnailImageHandle;

    public final CameraThread                  cameraThread;
    public final HTCCamera                     cameraActivity;
    /**
     * Built from the runtime class, so log lines carry the concrete subclass name.
     */
    public final String                        TAG = this.getClass().getSimpleName();
    /**
     * One MediaInfo filled in step by step by prepare, the media store insert and subclass hooks,
     * and handed to callers through getSavedMediaInfo.
     */
    private final MediaInfo                    m_SavedMediaInfo;

    protected SaveMediaTask(CameraThread cameraThread)
    {
        this.cameraThread = cameraThread;
        this.cameraActivity = cameraThread.getCameraActivity();
        // The instanceof check gives SaveImageTask and its subclasses the image-specific info
        // object and every other task a plain MediaInfo.
        this.m_SavedMediaInfo = (this instanceof SaveImageTask ? new ImageMediaInfo() : new MediaInfo());
    }

    /**
     * Finds a free name by putting "_" and a counter between the base name and the extension in
     * the same directory, trying 1, 2, 3 and so on. Example: if the "_1" and "_2" names exist,
     * counter 3 is used.
     */
    private void backupConflictFile(Path oldFilePath)
    {
        // Find backup file path
        Path newFilePath = null;
        String extName = Path.getExtension(oldFilePath.fileName);
        String fileNameWithoutExt = Path.getFileNameWithoutExtension(oldFilePath.fileName);
        File newFile = null;
        for (int i = 1; i < Integer.MAX_VALUE; i++)
        {
            // Locale.US keeps the counter in ASCII digits whatever the device locale is.
            String newFilePathString = Path.combine(oldFilePath.directoryPath, fileNameWithoutExt + "_" + String.format(Locale.US, "%d", i) + extName);
            newFile = new File(newFilePathString);
            if (!newFile.exists())
            {
                newFilePath = new Path(newFilePathString);
                break;
            }
        }
        // Reached only if every counter up to Integer.MAX_VALUE is taken; the existing file then
        // stays where it is and prepare carries on.
        if (newFilePath == null)
        {
            LOG.E(TAG, "backupConflictFile() - Cannot find available backup file path");
            return;
        }

        // Rename file
        LOG.W(TAG, "backupConflictFile() - Backup file '" + oldFilePath + "' to '" + newFilePath + "'");
        // renameTo reports failure by returning false rather than by throwing, and only a
        // successful rename notifies the subclass.
        boolean backupResult = new File(oldFilePath.getFullPath()).renameTo(newFile);
        if (!backupResult)
        {
            LOG.E(TAG, "backupConflictFile() - Fail to backup file");
        }
        else
        {
            this.onConflictFileBackuped(oldFilePath, newFilePath);
        }
    }

    /**
     * Must run before saveMedia, because saveMedia reads the stored pool and handle after writing
     * the file. The pool is stored even when the subclass returns no handle, and then no thumbnail
     * is made.
     */
    final void createThumbnailImageBeforeSavingMedia(ThumbnailImageProvider thumbnailImagePool)
    {
        this.m_ThumbnailImageHandle = this.onCreateThumbnailImageBeforeSavingMedia(thumbnailImagePool);
        this.m_ThumbnailImagePool = thumbnailImagePool;
        if (this.m_ThumbnailImageHandle != null)
            LOG.V(TAG, "createThumbnailImageBeforeSavingMedia() - Handle : ", this.m_ThumbnailImageHandle);
        else if (thumbnailImagePool == null)
            LOG.W(TAG, "createThumbnailImageBeforeSavingMedia() - No IThumbnailImagePool interface");
    }

    /**
     * The subclass picks the target path; returning null makes prepare fail.
     */
    protected abstract Path getAvailableFileName();

    protected Path getTempFileName()
    {
        return null;
    }

    public final MediaInfo getSavedMediaInfo()
    {
        return this.m_SavedMediaInfo;
    }

    public final void setFilePathToMediaInfo(Path path)
    {
        this.m_SavedMediaInfo.filePath = path;
    }

    /**
     * Expected to run after saveMedia, because it relies on the path and format that prepare put
     * in MediaInfo. It returns true only when the subclass insert completes without throwing. A
     * skipped insert after a failed save and any exception are both reported to
     * onMediaStoreDataInserted with false.
     */
    public boolean insertIntoMediaStore()
    {
        LOG.V(TAG, "insertIntoMediaStore() - Start");

        try
        {
            if (this.isSaveFailed)
            {
                LOG.W(TAG, "insertIntoMediaStore() - No need to insert");
                this.onMediaStoreDataInserted(false, this.m_SavedMediaInfo);
                return false;
            }

            // Insert into media store
            Uri contentUri = this.onInsertIntoMediaStore(this.m_SavedMediaInfo);
            if (contentUri == null)
            {
                LOG.E(TAG, "insertIntoMediaStore() - No content URI");
                contentUri = Uri.parse("file://" + this.m_SavedMediaInfo.getFullPath());
            }
            else
            {
                LOG.V(TAG, "insertIntoMediaStore() - Content URI : ", contentUri);
            }
            this.m_SavedMediaInfo.contentUri = contentUri;
            
            // Set taken time
            this.m_SavedMediaInfo.takenTime = this.takenDateTime;
            
            this.onMediaStoreDataInserted(true, this.m_SavedMediaInfo);
            LOG.V(TAG, "insertIntoMediaStore() - End");
            return true;
        }
        catch (Throwable ex)
        {
            LOG.E(TAG, "insertIntoMediaStore() - Exception occurred while inserting data into media store", ex);
            this.onMediaStoreDataInserted(false, this.m_SavedMediaInfo);
            return false;
        }
    }

    protected void onConflictFileBackuped(Path oldFilePath, Path newFilePath)
    {
        // Can be overridden by subclass
    }

    protected Handle onCreateThumbnailImageBeforeSavingMedia(ThumbnailImageProvider thumbnailImagePool)
    {
        return null;
    }

    protected abstract Uri onInsertIntoMediaStore(MediaInfo data);
    
    /**
     * Writes the media to the given path; returning false marks the save as failed and makes the
     * base failure handler delete that path.
     */
    protected abstract boolean onSaveMediaToFile(Path filePath);

    protected void onMediaSaved(Path savedFilePath)
    {
        // Can be overridden by subclass
    }

    /**
     * The base version deletes a partly written file when a path is known. Failures that happen
     * before a path is chosen pass null, so nothing is deleted; overrides should call super to
     * keep the deletion.
     */
    protected void onMediaSaveFailed(Path brokenFilePath, Throwable ex)
    {
        if (brokenFilePath != null)
        {
            LOG.W(TAG, "onMediaSaveFailed() - Delete broken file : " + brokenFilePath);
            FileUtility.deleteFile(brokenFilePath);
        }
    }

    protected void onMediaStoreDataInserted(boolean isSuccessful, MediaInfo data)
    {
        // Can be overridden by subclass
    }

    /**
     * Runs after the path is chosen and any conflicting file is renamed; returning false fails
     * prepare and sends the path to onMediaSaveFailed.
     */
    protected boolean onPrepareSavingMediaToFile(Path filePath)
    {
        // Can be overridden by subclass
        return true;
    }

    protected ContentValues prepareMediaStoreValues(Path filePath)
    {
        return null;
    }

    /**
     * Checks run in a fixed order: activity, then storage state OK, then path selection, then the
     * conflict backup, then the subclass hook. Every failure caches false, sets isSaveFailed and
     * calls onMediaSaveFailed before returning. It is public so callers can prepare early; the
     * later saveMedia call then reuses the cached result.
     */
    public final boolean prepareSavingMedia()
    {
        // Check result
        if (this.m_PrepareSavingMediaToFileResult != null)
            return this.m_PrepareSavingMediaToFileResult;

        // Check activity
        if (this.cameraActivity == null)
        {
            LOG.E(TAG, "prepareSavingMedia() - No camera activity");
            this.m_PrepareSavingMediaToFileResult = false;
            this.isSaveFailed = true;
            this.onMediaSaveFailed(null, null);
            return false;
        }

        // Check storage
        if (this.cameraThread.storageState.getValue() != StorageState.OK)
        {
            LOG.E(TAG, "prepareSavingMedia() - Storage not ready");
            this.m_PrepareSavingMediaToFileResult = false;
            this.isSaveFailed = true;
            this.onMediaSaveFailed(null, null);
            return false;
        }

        // Prepare file path
        Path filePath;
        try
        {
            // Lets the compiler accept the IOException handler below
            if (false)
                throw new IOException();
            filePath = this.isTempMedia ? this.getTempFileName() : this.getAvailableFileName();
        }
        catch (IOException ex)
        {
            LOG.E(TAG, "prepareSavingMedia() - Cannot get available file path", ex);
            this.m_PrepareSavingMediaToFileResult = false;
            this.isSaveFailed = true;
            this.onMediaSaveFailed(null, null);
            return false;
        }
        if (filePath == null)
        {
            LOG.E(TAG, "prepareSavingMedia() - Cannot get available file path");
            this.m_PrepareSavingMediaToFileResult = false;
            this.isSaveFailed = true;
            this.onMediaSaveFailed(null, null);
            return false;
        }

        // Get parameters
        String fileName = filePath.fileName;
        String directoryName = filePath.directoryPath;

        // Set information
        this.m_SavedMediaInfo.filePath = filePath;
        this.m_SavedMediaInfo.fileFormat = this.fileFormat;
        this.m_SavedMediaInfo.takenTime = this.takenDateTime;
        LOG.V(TAG, "prepareSavingMedia() - Directory name = " + directoryName + ", file name = " + fileName);

        // Check if file name conflict
        if (this.preventFileNameConflict)
        {
            // Errors while checking or renaming the existing file are only logged; prepare still
            // goes on to the subclass hook.
            try
            {
                File file = new File(filePath.getFullPath());
                if (file.exists())
                {
                    // Backup existent file
                    LOG.W(TAG, "prepareSavingMedia() - File '" + filePath.getFullPath() + "' is existent, backup this file");
                    this.backupConflictFile(filePath);
                }
            }
            catch (Throwable ex)
            {
                LOG.E(TAG, "prepareSavingMedia() - Fail to check or backup conflict file", ex);
            }
        }

        // Notify sub-class to prepare
        if (!this.onPrepareSavingMediaToFile(filePath))
        {
            // The path is known at this point, so it is passed on and the base handler deletes any
            // file there.
            LOG.E(TAG, "prepareSavingMedia() - Fail to prepare saving media to file");
            this.m_PrepareSavingMediaToFileResult = false;
            this.isSaveFailed = true;
            this.onMediaSaveFailed(filePath, null);
            return false;
        }

        // Successful
        this.m_PrepareSavingMediaToFileResult = true;
        return true;
    }

    /**
     * Start task to save media.
     */
    public boolean saveMedia()
    {
        // Prepare failures return here without a second onMediaSaveFailed call, because prepare
        // has already reported them.
        LOG.V(TAG, "saveMedia() - Start");
        Path filePath = null;
        try
        {
            // Prepare saving media to file
            if (!this.prepareSavingMedia())
            {
                LOG.E(TAG, "saveMedia() - Fail to prepare saving media to file");
                return false;
            }

            // Notify sub-class to save
            filePath = this.m_SavedMediaInfo.filePath;
            // The directory is kept for the cached file count update once the write succeeds.
            String directoryName = filePath.directoryPath;
            LOG.V(TAG, "saveMedia() - onSaveMediaToFile() - Start");
            if (!this.onSaveMediaToFile(filePath))
            {
                LOG.E(TAG, "saveMedia() - Fail to save media to file");
                this.isSaveFailed = true;
                this.onMediaSaveFailed(filePath, null);
                return false;
            }
            LOG.V(TAG, "saveMedia() - onSaveMediaToFile() - End");

            // Create thumbnail image after saving media to file
            if (this.m_ThumbnailImagePool != null && this.m_ThumbnailImageHandle != null)
            {
                // Get file time
                LOG.V(TAG, "saveMedia() - Create thumbnail image, handle : ", this.m_ThumbnailImageHandle);
                // Stays 0 when lastModified fails, or returns 0 for a missing file, and the
                // thumbnail is then skipped.
                long fileTime = 0;
                try
                {
                    File file = new File(filePath.getFullPath());
                    fileTime = file.lastModified();
                }
                catch (Throwable ex)
                {
                    LOG.E(TAG, "saveMedia() - Fail to get file time", ex);
                }

                // Create thumbnail image
                if (fileTime != 0)
                    this.m_ThumbnailImagePool.createThumbnailImage(this.m_ThumbnailImageHandle, filePath, fileTime);
            }
            // The pool is dropped after a successful write whether or not a thumbnail was made.
            this.m_ThumbnailImagePool = null;

            // Update DCF
            if (filePath instanceof DCFPath)
            {
                // DCF counters are stored only after a successful write, so a failed save leaves
                // the persisted counters unchanged; dcfInfo must be set whenever the path is a
                // DCFPath.
                DCFPath dcfPath = (DCFPath)filePath;
                if (dcfPath.fileNumber != null)
                    this.updateFileCounter(this.cameraActivity, this.dcfInfo.fileCounterPrefKey, dcfPath.fileNumber.mainCounter);
                if (dcfPath.directoryNumber != null)
                    this.updateFileCounter(this.cameraActivity, this.dcfInfo.dirCounterPrefKey, dcfPath.directoryNumber.mainCounter);
            }

            // Update file count
            FileUtility.updateCachedFileCount(directoryName, 1);

            // Done
            this.onMediaSaved(filePath);
            LOG.V(TAG, "saveMedia() - End");
            return true;
        }
        catch (Exception ex)
        {
            // Also catches exceptions thrown by subclass hooks; the path comes from MediaInfo and
            // is null if prepare threw before recording it.
            LOG.E(TAG, "saveMedia() - Exception occurred while saving media", ex);
            this.isSaveFailed = true;
            this.onMediaSaveFailed(this.m_SavedMediaInfo.filePath, ex);
            return false;
        }
    }

    /**
     * A null preference key turns the update into a no-op; otherwise the counter is written to the
     * activity's Settings, and a NumberFormatException is only logged.
     */
    private void updateFileCounter(HTCCamera cameraActivity, String counterPreferenceKey, int counter)
    {
        if (counterPreferenceKey == null)
            return;

        try
        {
            Settings settings = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
            settings.set(counterPreferenceKey, counter);
        }
        catch(NumberFormatException nfe)
        {
            LOG.E(TAG, "updateFileCounter() - " + counter, nfe);
        }
    }
}
