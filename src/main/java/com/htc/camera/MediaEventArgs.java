/*
 * Carries the details of one saved or deleted media item as immutable public fields for event
 * handlers. Two constructor chains feed it: the success chain leaves deleteFailedReason null, and
 * the failure chain stores the given reason, which isSuccessful reads back. Shorter overloads fill
 * defaults: takenTime -1, orientation 0, a zero-second duration and a null isDualLens.
 */
package com.htc.camera;

import android.net.Uri;

import com.htc.camera.event.EventArgs;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.Path;

public class MediaEventArgs extends EventArgs {
    public final Uri contentUri;
    /**
     * Null means success; isSuccessful depends only on this field.
     */
    public final MediaDeletionFailedReason deleteFailedReason;
    public final boolean isLastMedia;
    public final int orientation;
    public final Path filePath;
    public final FileFormat format;
    public final long takenTime;
    /**
     * Only the full success constructor takes a duration; every other path sets zero seconds.
     */
    public final Duration duration;
    public final CaptureHandle captureHandle;
    /**
     * Boxed so it can be null, which every overload that does not take it passes.
     */
    public final Boolean isDualLens;

    /**
     * Success overload for when time and orientation aren't known: passes -1 and 0.
     */
    public MediaEventArgs(CaptureHandle captureHandle, Uri contentUri, Path filePath, FileFormat format, boolean isLastMedia) {
        this(captureHandle, contentUri, filePath, format, -1L, 0, isLastMedia);
    }

    public MediaEventArgs(CaptureHandle captureHandle, Uri contentUri, Path filePath, FileFormat format, long takenTime,
                          int orientation, boolean isLastMedia) {
        // The takenTime and orientation arguments are forwarded. The result always has
        // zero duration and a null isDualLens.
        this(captureHandle, contentUri, filePath, format, takenTime, Duration.fromSeconds(0L), orientation, null, isLastMedia);
    }

    public MediaEventArgs(CaptureHandle captureHandle, Uri contentUri, Path filePath, FileFormat format, long takenTime, Duration duration,
                          int orientation, Boolean isDualLens, boolean isLastMedia) {
        this.captureHandle = captureHandle;
        this.contentUri = contentUri;
        // Fixed to null, so objects built by this constructor always report success.
        this.deleteFailedReason = null;
        this.format = format;
        this.filePath = filePath;
        this.isDualLens = isDualLens;
        this.isLastMedia = isLastMedia;
        this.orientation = orientation;
        this.takenTime = takenTime;
        this.duration = duration;
    }

    /**
     * Failure overload; a null reason here still produces an object whose isSuccessful returns
     * true.
     */
    public MediaEventArgs(CaptureHandle captureHandle, Uri contentUri, Path filePath, FileFormat format, boolean isLastMedia,
                          MediaDeletionFailedReason deleteFailedReason) {
        this(captureHandle, contentUri, filePath, format, -1L, 0, isLastMedia, deleteFailedReason);
    }

    public MediaEventArgs(CaptureHandle captureHandle, Uri contentUri, Path filePath, FileFormat format, long takenTime, int orientation,
                          boolean isLastMedia, MediaDeletionFailedReason deleteFailedReason) {
        // Like the success overload, this forwards the given takenTime and orientation.
        this(captureHandle, contentUri, filePath, format, takenTime, orientation, null, isLastMedia, deleteFailedReason);
    }

    public MediaEventArgs(CaptureHandle captureHandle, Uri contentUri, Path filePath, FileFormat format, long takenTime,
                          int orientation, Boolean isDualLens, boolean isLastMedia, MediaDeletionFailedReason deleteFailedReason) {
        this.captureHandle = captureHandle;
        this.contentUri = contentUri;
        this.deleteFailedReason = deleteFailedReason;
        this.format = format;
        this.filePath = filePath;
        this.isDualLens = isDualLens;
        this.isLastMedia = isLastMedia;
        this.orientation = orientation;
        this.takenTime = takenTime;
        // The failure chain takes no duration, so it is always zero seconds here.
        this.duration = Duration.fromSeconds(0L);
    }

    public final boolean isSuccessful() {
        return (this.deleteFailedReason == null);
    }
}
