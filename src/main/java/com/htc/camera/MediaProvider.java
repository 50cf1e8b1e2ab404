/*
 * Writes and updates MediaStore rows for captured photos and videos. Each call acquires an
 * unstable ContentProviderClient for a content URI, builds ContentValues from caller extras plus
 * fixed columns, performs one insert or update, and releases the client before returning.
 * Successful inserts, and video updates that change exactly one row, raise the static
 * mediaInsertedEvent or mediaUpdatedEvent, handed to invokeAsync when called off the main thread.
 * initialize must run first, since the raise helpers dereference those event fields. insertImage
 * retries failed inserts by recursion, tracked by a shared static counter.
 */
package com.htc.camera;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;

import com.htc.camera.debug.Debugger;
import com.htc.camera.event.Event;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.Path;
import com.htc.camera.io.StorageUtils;

import java.io.File;

public final class MediaProvider {

    /**
     * Lowercases before hashing, so paths differing only in case, such as /DCIM/Camera and
     * /dcim/camera, share one bucket ID. The value is whatever String.hashCode gives and may be
     * negative.
     */
    public static int getBucketID(String dirPath) {
        return (dirPath.toLowerCase().hashCode());
    }

    // Members
    public static Event<OneValueEventArgs<Uri>> mediaInsertedEvent;
    /**
     * Counts nested retries of the current insertImage chain. It is incremented before each
     * recursive retry and reset by each frame's finally as the chain unwinds, so it limits nesting
     * depth, not failures over time.
     */
    private static int m_InsertImageRetryCount = 0;
    public static Event<OneValueEventArgs<Uri>> mediaUpdatedEvent;

    // Methods
    static void initialize() {
        // Both events are bound to the application object; calling this again replaces both
        // objects, so handlers added to the old ones are no longer raised through these fields.
        mediaInsertedEvent = new Event(CameraApplication.current(), "MediaProvider.MediaInserted");
        mediaUpdatedEvent = new Event(CameraApplication.current(), "MediaProvider.MediaUpdated");
    }

    public static Uri insertImage(Context context, IStorage storage, String dirPath, String fileName, Size pictureSize, Location location,
                                  long takenTime, int orientation, ContentValues extraValues, FileFormat fileFormat) {
        LOG.V("MediaProvider(Camera)", "insertImage() - start");
        // Only these four arguments are checked; a null location or pictureSize just leaves out
        // their columns below.
        if (context == null) {
            Debugger.printArgumentNullLog("context");
            return null;
        } else if (storage == null) {
            Debugger.printArgumentNullLog("storage");
            return null;
        } else if (dirPath == null) {
            Debugger.printArgumentNullLog("directoryName");
            return null;
        } else if (fileName == null) {
            Debugger.printArgumentNullLog("fileName");
            return null;
        }
        String filePath = Path.combine(dirPath, fileName);
        long fileSize = 0L;
        File imageFile = new File(filePath);
        // A missing file is logged but still inserted, with size 0.
        if (imageFile.exists()) {
            fileSize = imageFile.length();
        } else {
            LOG.E("MediaProvider(Camera)", "insertImage() - File '" + filePath + "' does not exist");
        }
        ContentProviderClient contentProviderClient = null;
        try {
            ContentValues values = new ContentValues();
            // Extras are copied first, so the fixed columns put below win for any key they share.
            // Integer, Long, Double and Boolean keep their type; anything else is stored as its
            // toString(), and a null value throws there, sending the call into the retry path.
            if (extraValues != null) {
                for (String key : extraValues.keySet()) {
                    Object value = extraValues.get(key);
                    if ((value instanceof Integer)) {
                        values.put(key, (Integer) value);
                    } else if ((value instanceof Long)) {
                        values.put(key, (Long) value);
                    } else if ((value instanceof Double)) {
                        values.put(key, (Double) value);
                    } else if ((value instanceof Boolean)) {
                        values.put(key, (Boolean) value);
                    } else {
                        values.put(key, value.toString());
                    }
                }
            }
            // TITLE drops the extension while DISPLAY_NAME keeps it, e.g. IMG_0001.jpg gives the
            // title IMG_0001.
            values.put(ImageColumns.TITLE, Path.getFileNameWithoutExtension(fileName));
            values.put(ImageColumns.DISPLAY_NAME, fileName);
            values.put(ImageColumns.DESCRIPTION, "");
            values.put(ImageColumns.DATE_TAKEN, Long.valueOf(takenTime));
            values.put(ImageColumns.ORIENTATION, Integer.valueOf(orientation));
            // The bucket ID and name come from the directory through getBucketID and a lowercased
            // Path.getFileName, so a folder's rows share them regardless of case.
            values.put(ImageColumns.BUCKET_ID, Integer.valueOf(getBucketID(dirPath)));
            values.put(ImageColumns.BUCKET_DISPLAY_NAME, Path.getFileName(dirPath).toLowerCase());
            values.put(ImageColumns.DATA, filePath);
            values.put(ImageColumns.SIZE, Long.valueOf(fileSize));
            values.put(ImageColumns.MIME_TYPE, fileFormat.mimeType);
            if (location != null) {
                values.put(ImageColumns.LATITUDE, Double.valueOf(location.getLatitude()));
                values.put(ImageColumns.LONGITUDE, Double.valueOf(location.getLongitude()));
            }
            if (pictureSize != null) {
                values.put(ImageColumns.WIDTH, Integer.valueOf(pictureSize.width));
                values.put(ImageColumns.HEIGHT, Integer.valueOf(pictureSize.height));
            }
            LOG.V("MediaProvider(Camera)", "insertImage() - Path = '", filePath, "'");
            LOG.V("MediaProvider(Camera)", "insertImage() - ContentResolver.insert()");
            // The target table comes from the storage, so each storage's own image content URI
            // receives the row.
            Uri contentUri = storage.getProperty(IStorage.PROPERTY_IMAGE_CONTENT_URI);
            contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(contentUri);
            Uri uri = contentProviderClient.insert(contentUri, values);
            // The event is raised in its own try so a listener failure is only logged; otherwise
            // it would reach the outer catch and the row would be inserted again on retry.
            try {
                raiseMediaInsertedEvent(uri);
            } catch (Throwable e) {
                LOG.E("MediaProvider(Camera)", "insertImage() - failed to raise inserted event", e);
            }
            LOG.V("MediaProvider(Camera)", "insertImage() - end");
            // Released and nulled here so the finally block does not release the same client
            // twice.
            if ((contentProviderClient != null)) {
                contentProviderClient.release();
                contentProviderClient = null;
            }
            m_InsertImageRetryCount = 0;
            return uri;
        } catch (Throwable e) {
            LOG.E("MediaProvider(Camera)", "insertImage() - failed, retry again", e);
            // Retry a limited number of times, the provider may have died
            if (m_InsertImageRetryCount < 3) {
                // Worked trace: the first failure raises the count to 1 and recurses, later
                // failures raise it to 2 and 3, and the fourth failure finds 3, so at most four
                // attempts are made before null is returned. Increments happen before each
                // recursive call, and the resets in finally run only as frames return.
                m_InsertImageRetryCount++;
                // The recursive call acquires its own client, so this one is released first and
                // nulled to keep this frame's finally from releasing it again.
                if ((contentProviderClient != null)) {
                    contentProviderClient.release();
                    contentProviderClient = null;
                }
                return insertImage(context, storage, dirPath, fileName, pictureSize, location, takenTime,
                        orientation, extraValues, fileFormat);
            }
            if ((contentProviderClient != null)) {
                contentProviderClient.release();
                contentProviderClient = null;
            }
            m_InsertImageRetryCount = 0;
            return null;
        } finally {
            if ((contentProviderClient != null)) {
                contentProviderClient.release();
                contentProviderClient = null;
            }
            // Runs after every return, including after a recursive retry has finished, so the next
            // top-level call starts from 0.
            m_InsertImageRetryCount = 0;
        }
    }

    public static Uri insertVideo(Context context, IStorage storage, String dirPath, String fileName, Location location,
                                  FileFormat fileFormat, long takenTime, long duration, ContentValues extraValues) {
        Uri uri;
        LOG.V("MediaProvider(Camera)", "insertVideo() - start");
        // Same argument checks as insertImage, but a failure below is not retried.
        if (context == null) {
            Debugger.printArgumentNullLog("context");
            return null;
        } else if (storage == null) {
            Debugger.printArgumentNullLog("storage");
            return null;
        } else if (dirPath == null) {
            Debugger.printArgumentNullLog("directoryPath");
            return null;
        } else if (fileName == null) {
            Debugger.printArgumentNullLog("fileName");
            return null;
        } else {
            ContentProviderClient contentProviderClient = null;
            try {
                String filePath = Path.combine(dirPath, fileName);
                long fileSize = 0L;
                try {
                    File videoFile = new File(filePath);
                    // File.length returns 0 for a missing file rather than throwing, so a size of
                    // 0 can also mean the file wasn't there.
                    fileSize = videoFile.length();
                } catch (Throwable e) {
                    LOG.E("MediaProvider(Camera)", "insertVideo() - Cannot get file size for '" + filePath + "'", e);
                }
                ContentValues values = new ContentValues(10);
                // Copied before the fixed columns, so those override matching keys; a null value
                // throws in toString and the method returns null.
                if (extraValues != null) {
                    for (String key : extraValues.keySet()) {
                        Object value = extraValues.get(key);
                        if ((value instanceof Integer)) {
                            values.put(key, (Integer) value);
                        } else if ((value instanceof Long)) {
                            values.put(key, (Long) value);
                        } else if ((value instanceof Double)) {
                            values.put(key, (Double) value);
                        } else if ((value instanceof Boolean)) {
                            values.put(key, (Boolean) value);
                        } else {
                            values.put(key, value.toString());
                        }
                    }
                }
                String title = Path.getFileNameWithoutExtension(fileName);
                values.put(MediaColumns.DATA, filePath);
                values.put(MediaColumns.TITLE, title);
                // Unlike insertImage, DISPLAY_NAME here is the title without its extension.
                values.put(MediaColumns.DISPLAY_NAME, title);
                values.put(Video.Media.DESCRIPTION, "");
                values.put(Video.Media.DATE_TAKEN, Long.valueOf(takenTime));
                values.put(MediaColumns.MIME_TYPE, fileFormat.mimeType);
                values.put(Video.Media.DURATION, Long.valueOf(duration));
                values.put(MediaColumns.SIZE, Long.valueOf(fileSize));
                if (location != null) {
                    values.put(Video.Media.LATITUDE, Double.valueOf(location.getLatitude()));
                    values.put(Video.Media.LONGITUDE, Double.valueOf(location.getLongitude()));
                }
                LOG.V("MediaProvider(Camera)", "insertVideo() - ContentResolver.insert()");
                Uri contentUri = storage.getProperty(IStorage.PROPERTY_VIDEO_CONTENT_URI);
                contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(contentUri);
                uri = contentProviderClient.insert(contentUri, values);
                // Not wrapped as in insertImage: an exception from raising the event reaches the
                // catch below, and the method returns null even though the insert has happened.
                raiseMediaInsertedEvent(uri);
                LOG.V("MediaProvider(Camera)", "insertVideo() - end");
            } catch (Throwable e2) {
                LOG.E("MediaProvider(Camera)", "insertVideo() - failed", e2);
                uri = null;
            } finally {
                // The client is acquired inside the try, so it is still null here if the failure
                // came before acquisition.
                if ((contentProviderClient != null)) {
                    contentProviderClient.release();
                }
            }
            return uri;
        }
    }

    private static void raiseMediaInsertedEvent(final Uri contentUri) {
        // A null URI, as from a failed insert, raises nothing.
        if ((contentUri != null)) {
            CameraApplication app = CameraApplication.current();
            // Off the main thread the raise is handed to invokeAsync instead of being run
            // directly; the URI is final so the Runnable can capture it.
            if (!app.isMainThread()) {
                app.invokeAsync(new Runnable() {
                    public void run() {
                        mediaInsertedEvent.raise(null, new OneValueEventArgs(contentUri));
                    }
                });
            } else {
                mediaInsertedEvent.raise(null, new OneValueEventArgs(contentUri));
            }
        }
    }

    private static void raiseMediaUpdatedEvent(final Uri contentUri) {
        // Mirrors raiseMediaInsertedEvent for mediaUpdatedEvent; within this class only
        // updateVideo calls it.
        if ((contentUri != null)) {
            CameraApplication app = CameraApplication.current();
            if (!app.isMainThread()) {
                app.invokeAsync(new Runnable() {
                    public void run() {
                        mediaUpdatedEvent.raise(null, new OneValueEventArgs(contentUri));
                    }
                });
            } else {
                mediaUpdatedEvent.raise(null, new OneValueEventArgs(contentUri));
            }
        }
    }

    /**
     * Changes only the MediaStore row of an existing image to point at a new path; returns true
     * only when exactly one row was changed.
     */
    public static boolean updateImageFilePath(IStorageManager storageManager, Path oldFilePath, Path newFilePath) {
        LOG.V("MediaProvider(Camera)", "updateImageFilePath() - start");
        if (storageManager == null) {
            Debugger.printArgumentNullLog("storageManager");
            return false;
        } else if (oldFilePath == null) {
            Debugger.printArgumentNullLog("oldFilePath");
            return false;
        } else if (newFilePath == null) {
            Debugger.printArgumentNullLog("newFilePath");
            return false;
        } else if (oldFilePath.equals(newFilePath)) {
            // Identical paths are refused as a no-op and report false.
            LOG.W("MediaProvider(Camera)", "updateImageFilePath() - Same file paths");
            return false;
        } else {
            LOG.V("MediaProvider(Camera)", "updateImageFilePath() - Change file path from '", oldFilePath, "' to '", newFilePath, "'");
            // Both paths must resolve to known storages, otherwise false is returned.
            IStorage oldStorage = StorageUtils.findStorageByPath(storageManager, oldFilePath);
            IStorage newStorage = StorageUtils.findStorageByPath(storageManager, newFilePath);
            if (oldStorage == null) {
                LOG.E("MediaProvider(Camera)", "updateImageFilePath() - Unknown storage for '" + oldFilePath + "'");
                return false;
            } else if (newStorage == null) {
                LOG.E("MediaProvider(Camera)", "updateImageFilePath() - Unknown storage for '" + newFilePath + "'");
                return false;
            } else {
                Uri baseContentUri = oldStorage.getProperty(IStorage.PROPERTY_IMAGE_CONTENT_URI);
                // The row is updated under one content URI, so the change is refused when the two
                // storages use different image URIs.
                if (baseContentUri.equals(newStorage.getProperty(IStorage.PROPERTY_IMAGE_CONTENT_URI))) {
                    ContentProviderClient contentProviderClient = null;
                    try {
                        String title = Path.getFileNameWithoutExtension(newFilePath.fileName);
                        ContentValues values = new ContentValues();
                        values.put(ImageColumns.DATA, newFilePath.getFullPath());
                        values.put(ImageColumns.TITLE, title);
                        values.put(ImageColumns.DISPLAY_NAME, newFilePath.fileName);
                        values.put(ImageColumns.BUCKET_ID, Integer.valueOf(getBucketID(newFilePath.directoryPath)));
                        values.put(ImageColumns.BUCKET_DISPLAY_NAME, Path.getFileName(newFilePath.directoryPath).toLowerCase());
                        contentProviderClient = CameraApplication.current().getContentResolver()
                                .acquireUnstableContentProviderClient(baseContentUri);
                        // Rows are matched by a _data column equal to the old full path.
                        int result = contentProviderClient.update(baseContentUri, values, "_data=?", new String[]{oldFilePath.getFullPath()});
                        // Zero rows (no match) and more than one row both return false; no updated
                        // event is raised either way.
                        if (result == 1) {
                            LOG.V("MediaProvider(Camera)", "updateImageFilePath() - end");
                            return true;
                        }
                        LOG.W("MediaProvider(Camera)", "updateImageFilePath() - Fail to update file path, result is " + result);
                        return false;
                    } catch (Throwable e) {
                        LOG.E("MediaProvider(Camera)", "updateImageFilePath() - Fail to update media store", e);
                        return false;
                    } finally {
                        if ((contentProviderClient != null)) {
                            contentProviderClient.release();
                        }
                    }
                }
                LOG.E("MediaProvider(Camera)", "updateImageFilePath() - Base content URIs are not constsient");
                return false;
            }
        }
    }

    /**
     * Rewrites the row at videoUri and returns the number of rows changed, 0 on bad arguments or
     * any failure.
     */
    public static int updateVideo(Context context, Uri videoUri, Path videoFilePath, Location location, FileFormat fileFormat,
                                  long takenTime, long duration, ContentValues extraValues) {
        LOG.V("MediaProvider(Camera)", "updateVideo() - start");
        if (context == null) {
            Debugger.printArgumentNullLog("context");
            return 0;
        } else if (videoUri == null) {
            Debugger.printArgumentNullLog("storageSlot");
            return 0;
        } else if (videoFilePath == null) {
            Debugger.printArgumentNullLog("filePath");
            return 0;
        } else {
            ContentProviderClient contentProviderClient = null;
            int updatedRows;
            try {
                String filePath = videoFilePath.getFullPath();
                long fileSize = 0L;
                try {
                    File videoFile = new File(filePath);
                    fileSize = videoFile.length();
                } catch (Throwable e) {
                    LOG.E("MediaProvider(Camera)", "insertVideo() - Cannot get file size for '" + filePath + "'", e);
                }
                ContentValues values = new ContentValues(10);
                // As in the insert methods, extras go in first and the fixed columns below
                // override them.
                if (extraValues != null) {
                    for (String key : extraValues.keySet()) {
                        Object value = extraValues.get(key);
                        if ((value instanceof Integer)) {
                            values.put(key, (Integer) value);
                        } else if ((value instanceof Long)) {
                            values.put(key, (Long) value);
                        } else if ((value instanceof Double)) {
                            values.put(key, (Double) value);
                        } else if ((value instanceof Boolean)) {
                            values.put(key, (Boolean) value);
                        } else {
                            values.put(key, value.toString());
                        }
                    }
                }
                // Title and display name are left as stored; only path, date, type, duration,
                // size, extras and, with a location, coordinates are written.
                values.put(MediaColumns.DATA, filePath);
                values.put(Video.Media.DATE_TAKEN, Long.valueOf(takenTime));
                values.put(MediaColumns.MIME_TYPE, fileFormat.mimeType);
                values.put(Video.Media.DURATION, Long.valueOf(duration));
                values.put(MediaColumns.SIZE, Long.valueOf(fileSize));
                if (location != null) {
                    values.put(Video.Media.LATITUDE, Double.valueOf(location.getLatitude()));
                    values.put(Video.Media.LONGITUDE, Double.valueOf(location.getLongitude()));
                }
                LOG.V("MediaProvider(Camera)", "updateVideo() - ContentResolver.update()");
                contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(videoUri);
                // No selection is given, so only the row the URI itself identifies is affected.
                updatedRows = contentProviderClient.update(videoUri, values, null, null);
                // The updated event fires only when exactly one row changed.
                if (updatedRows == 1) {
                    raiseMediaUpdatedEvent(videoUri);
                }
                LOG.V("MediaProvider(Camera)", "updateVideo() - end");
            } catch (Throwable e2) {
                LOG.E("MediaProvider(Camera)", "updateVideo() - failed", e2);
                updatedRows = 0;
            } finally {
                if ((contentProviderClient != null)) {
                    contentProviderClient.release();
                }
            }
            return updatedRows;
        }
    }
}
