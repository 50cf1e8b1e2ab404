/*
 * Tracks one recorded video file by its path, with a reference count that decides whether it may
 * be deleted. delete() and rename() each start a new thread that works on the file first and then
 * on the media store entry. A callback, if given, is told of the resulting path. The rename thread
 * swaps m_VideoPath, so other threads may see the old or new path. delete() does nothing while any
 * reference is held.
 */
package com.htc.camera.splitcapture;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

import com.htc.camera.LOG;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.Path;
import com.htc.camera.io.StorageUtils;

import java.io.File;

public class SplitVideo {
    Path m_VideoPath;
    Context m_Context;
    /**
     * delete() only acts when this is zero, and removeReference() never takes it below zero.
     */
    private int m_ReferenceCounter = 0;

    static void removeFromMediaStore(Path videoPath, Context context, IStorageManager storageMgr) {
        ContentProviderClient provider = null;
        LOG.V("SplitVideo", "removeFromMediaStore() - start");
        if (videoPath == null || context == null) {
            LOG.E("SplitVideo", "removeFromMediaStore() - invalid argument(s)");
        } else {
            try {
                Uri uri;
                // The media store URI comes from the storage that holds the path; with no matching
                // storage the URI stays null and no client is acquired.
                IStorage storage = StorageUtils.findStorageByPath(storageMgr, videoPath);
                if (storage != null) {
                    uri = storage.getProperty(IStorage.PROPERTY_VIDEO_CONTENT_URI);
                } else {
                    uri = null;
                }
                if (storage != null) {
                    provider = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                }
                if (provider == null || storage == null) {
                    LOG.E("SplitVideo", "removeFromMediaProvider() - No storage slot, cannot delete from media store");
                } else {
                    // Deletes rows whose _data column equals the full file path, so only the entry
                    // for this exact file is removed.
                    provider.delete(uri, "_data=?", new String[]{videoPath.getFullPath()});
                }
            } catch (Throwable e) {
                // Any failure, including a runtime exception from the provider, is logged and
                // swallowed, so the calling worker thread carries on.
                LOG.E("SplitVideo", "removeFromMediaProvider() - Fail to delete '" + videoPath + "' from media store", e);
            } finally {
                // Released in finally so the client is freed whether the delete succeeded or
                // threw.
                if (provider != null) {
                    provider.release();
                }
            }
            LOG.V("SplitVideo", "removeFromMediaStore() - end");
        }
    }

    static boolean deleteFile(Path videoPath) {
        LOG.V("SplitVideo", "deleteFile()");
        if (videoPath != null) {
            // Returns File.delete()'s result, which is false when the file is missing or cannot be
            // removed.
            return new File(videoPath.getFullPath()).delete();
        }
        LOG.E("SplitVideo", "deleteFile() - invalid argument(s)");
        return false;
    }

    static boolean renameFile(Path videoPath, Path dstFilePath) {
        LOG.V("SplitVideo", "renameFile()");
        if (videoPath != null) {
            // Returns File.renameTo()'s result; the source path must be non-null, while
            // dstFilePath is dereferenced without a check.
            return new File(videoPath.getFullPath()).renameTo(new File(dstFilePath.getFullPath()));
        }
        LOG.E("SplitVideo", "renameFile() - invalid argument(s)");
        return false;
    }

    public SplitVideo(Path videoPath, Context context) {
        this.m_VideoPath = videoPath;
        this.m_Context = context;
    }

    public int addReference() {
        // Returns the new count; for example, a count of 0 becomes 1 and 1 is returned.
        int i = this.m_ReferenceCounter + 1;
        this.m_ReferenceCounter = i;
        return i;
    }

    public int removeReference() {
        // Keeps the count at zero, so a call when it is already 0 returns 0.
        if (this.m_ReferenceCounter > 0) {
            this.m_ReferenceCounter--;
        }
        return this.m_ReferenceCounter;
    }

    /**
     * Told of the path of a video once its file is deleted.
     */
    public interface DeleteCallback {
        void onDeleted(Path path);
    }

    public void delete(final DeleteCallback action, final IStorageManager storageMgr) {
        if (this.m_VideoPath == null) {
            LOG.W("SplitVideo", "delete() - videoPath is null");
        } else if (this.m_ReferenceCounter == 0) {
            new Thread("SplitVideo deletion thread") {
                @Override
                public void run() {
                    // The media store row is removed only after the file itself is gone, and the
                    // callback fires only in that case.
                    if (SplitVideo.deleteFile(SplitVideo.this.m_VideoPath)) {
                        SplitVideo.removeFromMediaStore(SplitVideo.this.m_VideoPath, SplitVideo.this.m_Context, storageMgr);
                        LOG.V("SplitVideo", "delete() - \"" + SplitVideo.this.m_VideoPath.getFullPath() + "\" deleted");
                        if (action != null) {
                            action.onDeleted(SplitVideo.this.m_VideoPath);
                            return;
                        }
                        return;
                    }
                    LOG.E("SplitVideo", "delete() - cannot delete the file (" + (SplitVideo.this.m_VideoPath != null ? SplitVideo.this.m_VideoPath.getFullPath() : "null") + ")");
                }
            }.start();
        }
    }

    public void rename(final Path newFilePath, final boolean isRemoveFromDB, final DeleteCallback action, final IStorageManager storageMgr) {
        if (this.m_VideoPath == null) {
            LOG.W("SplitVideo", "delete() - videoPath is null");
        } else if (newFilePath == null) {
            LOG.W("SplitVideo", "delete() - newFilePath is null");
        } else {
            new Thread("SplitVideo rename thread") {
                @Override
                public void run() {
                    // The stored path switches to newFilePath whenever the rename succeeds; the old
                    // media store row is removed only when isRemoveFromDB is true.
                    if (SplitVideo.renameFile(SplitVideo.this.m_VideoPath, newFilePath)) {
                        if (isRemoveFromDB) {
                            SplitVideo.removeFromMediaStore(SplitVideo.this.m_VideoPath, SplitVideo.this.m_Context, storageMgr);
                        }
                        // The path is switched after the old row is removed, because
                        // removeFromMediaStore matches rows by the old path.
                        SplitVideo.this.m_VideoPath = newFilePath;
                    } else {
                        LOG.E("SplitVideo", "rename() - cannot rename the file (" + (SplitVideo.this.m_VideoPath != null ? SplitVideo.this.m_VideoPath.getFullPath() : "null") + ")");
                    }
                    // Runs on success and on failure; after a failed rename it receives the
                    // unchanged old path.
                    if (action != null) {
                        action.onDeleted(SplitVideo.this.m_VideoPath);
                    }
                }
            }.start();
        }
    }

    /**
     * Reflects newFilePath only once a rename thread has succeeded.
     */
    public Path getVideoPath() {
        return this.m_VideoPath;
    }
}
