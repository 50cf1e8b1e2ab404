/*
 * Sends the watch companion app broadcasts about camera events: launch completed, media being
 * taken, media saved with an optional thumbnail, media dropped, and media accepted on pause.
 * initializeOverride reads the requested thumbnail box from the launching intent, then registers
 * event handlers, property callbacks and triggers that each build an intent. The media-saved
 * handler is registered on the camera thread, where it builds an RGB 565 thumbnail from that
 * thread's JPEG data; it then posts onMediaSaved to this component. m_LastContentUri is set by
 * onMediaSaved and cleared by the dropped and paused paths. Every intent goes out through
 * sendBroadcast(Intent).
 */
package com.htc.camera.component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.MediaEventArgs;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.EventKey;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;

import java.nio.ByteBuffer;

/**
 * Broadcasts camera state intents to the watch companion app.
 */
final class WatchCompanionBroadcaster extends CameraComponent {

    /**
     * Requested thumbnail box width, read from the launching intent (default 300). It is volatile
     * because it is written during initialization and read by the handler registered on the camera
     * thread.
     */
    private volatile int m_ThumbnailImageWidth;
    private volatile int m_ThumbnailImageHeight;

    WatchCompanionBroadcaster(HTCCamera camera) {
        super("Watch-Companion Intent Broadcaster", true, camera);
    }

    /**
     * Returns RGB 565 pixel bytes, or null on any failed check, and writes the scaled size into
     * o_thumbnailSize. The pixels come from the camera thread's current JPEG data, not from the
     * file at filePath; filePath is only checked for null.
     */
    final byte[] createThumbnailImage(MediaSaveEventArgs eventArgs, Size o_thumbnailSize) {
        byte[] rawThumb = null;

        // Check file information
        if (eventArgs.mediaInfo.filePath == null
            || eventArgs.mediaInfo.fileFormat == null
            || eventArgs.mediaInfo.fileFormat == FileFormat.Unknown) {
            LOG.E(TAG, "createThumbnailImage() - No file information");
        }
        // Check output variable
        else if (o_thumbnailSize == null) {
            LOG.E(TAG, "createThumbnailImage() - Cannot return thumbnail image size");
        }
        // Check file format
        else if (!eventArgs.mediaInfo.isImage()) {
            LOG.W(TAG, "createThumbnailImage() - Unsupported media type");
        }
        // Get raw JPEG data
        else {
            // Get JPEG raw data
            byte[] rawJpeg = this.getCameraThread().getJpegData();
            // No JPEG data leaves rawThumb null, so the saved intent is sent without thumbnail
            // extras.
            if (rawJpeg == null) {
                LOG.E(TAG, "createThumbnailImage() - No JPEG raw data");
            }
            // Check image size
            else {
                Size savedImageSize = ImageUtility.getPixelSize(rawJpeg);
                if (savedImageSize == null || savedImageSize.isEmpty()) {
                    LOG.E(TAG, "createThumbnailImage() - Cannot get image size");
                }
                // Compute thumbnail size
                else {
                    // Both rates scale the saved image toward the requested box, and the smaller
                    // one is used, so the thumbnail fits inside the box;
                    // e.g. a 4000 x 3000 JPEG with a 300 x 300 request gives rates 0.075 and 0.1,
                    // so the thumbnail is 300 x 225.
                    Double widthRate  = (double)this.m_ThumbnailImageWidth / savedImageSize.width;
                    Double heightRate = (double)this.m_ThumbnailImageHeight / savedImageSize.height;
                    Double minRate = Math.min(widthRate, heightRate);
                    // The int casts truncate, so a 1000 x 333 image in a 300 x 300 box gives rate
                    // 0.3 and a 300 x 99 thumbnail (99.9 is cut down).
                    o_thumbnailSize.width  = (int)(savedImageSize.width * minRate);
                    o_thumbnailSize.height = (int)(savedImageSize.height * minRate);
                    // The orientation read from the JPEG is passed to thumbnail creation along
                    // with the source and target sizes.
                    int rotation = ImageUtility.getJpegImageOrientation(rawJpeg);
                    LOG.V(TAG, "createThumbnailImage() - Thumbnail image size is ", o_thumbnailSize);
                    Bitmap bmpThumb = null;

                    // Create thumbnail bitmap
                    if(eventArgs.mediaInfo.isImage()) {
                        bmpThumb = ThumbnailUtility.createJpegThumbnailWithOrientation(rawJpeg, savedImageSize, o_thumbnailSize, rotation);
                    }

                    if (bmpThumb != null) {
                        // Convert to RGB 565
                        if (bmpThumb.getConfig() != Bitmap.Config.RGB_565 ) {
                            // The copy is made immutable, and the original is recycled at once so
                            // two bitmaps are not held at the same time.
                            Bitmap bmpRgb565 = bmpThumb.copy(Bitmap.Config.RGB_565, false);
                            bmpThumb.recycle();
                            bmpThumb = bmpRgb565;
                        }

                        // Copy bitmap pixels to byte array
                        rawThumb = new byte[bmpThumb.getWidth() * bmpThumb.getHeight() * 2];
                        bmpThumb.copyPixelsToBuffer(ByteBuffer.wrap(rawThumb));
                        // The pixels are already in rawThumb, so the bitmap can be freed before
                        // returning.
                        bmpThumb.recycle();
                    }
                }
            }
        }

        return rawThumb;
    }

    @Override
    protected void initializeOverride() {
        // Invoke super method
        super.initializeOverride();

        // Get environment
        final HTCCamera camera = this.getCameraActivity();
        final Intent intent = camera.getIntent();
        // Missing extras fall back to a 300 x 300 box.
        this.m_ThumbnailImageWidth = intent.getIntExtra("watch-companion-thumb-width", 300);
        this.m_ThumbnailImageHeight = intent.getIntExtra("watch-companion-thumb-height", 300);
        LOG.V(TAG, "initializeOverride() - Request thumbnail image size is ", this.m_ThumbnailImageWidth, " x ", this.m_ThumbnailImageHeight);

        // Handle media dropped event
        camera.mediaDeletedEvent.addHandler(new EventHandler<MediaEventArgs>() {

            @Override
            public void onEventReceived(Event<MediaEventArgs> sender, Object key, MediaEventArgs eventArgs) {
                // Create intent
                Intent intent = new Intent("com.htc.camera.intent.action.TAKEN_MEDIA_DROPPED");
                // A content URI is preferred over a file path; with neither, nothing is broadcast
                // and m_LastContentUri is left unchanged.
                if (eventArgs.contentUri != null) {
                    intent.setData(eventArgs.contentUri);
                }
                else if (eventArgs.filePath != null) {
                    intent.setData(Uri.parse("file://" + eventArgs.filePath));
                }
                else {
                    return;
                }

                // Broadcasts intent
                WatchCompanionBroadcaster.this.sendBroadcast(intent);
                // Clearing the URI stops the pause trigger from later reporting this media as
                // accepted.
                WatchCompanionBroadcaster.this.m_LastContentUri = null;
            }
        });

        // Handle media saved event
        this.getCameraThread().invokeAsync(new Runnable() {

            @Override
            public void run() {
                getCameraThread().addEventHandler(CameraThread.EVENT_MEDIA_SAVED, new com.htc.camera.base.EventHandler<MediaSaveEventArgs>() {

                    @Override
                    public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, final MediaSaveEventArgs eventArgs) {
                        final Size thumbnailSize = new Size();
                        byte[] thumb;
                        // Any thumbnail failure is caught, so the saved broadcast still goes out,
                        // just without thumbnail extras.
                        try {
                            thumb = WatchCompanionBroadcaster.this.createThumbnailImage(eventArgs, thumbnailSize);
                        }
                        catch (Throwable e) {
                            LOG.E(TAG, "onEventReceived() - Fail to create thumbnail image", e);
                            thumb = null;
                        }
                        // A final copy is needed because the anonymous Runnable below captures it.
                        final byte[] rawThumb = thumb;
                        // onMediaSaved runs through this component's invokeAsync, so the thumbnail
                        // work stays on the camera thread and the intent is built afterwards.
                        WatchCompanionBroadcaster.this.invokeAsync(new Runnable() {

                            @Override
                            public void run() {
                                WatchCompanionBroadcaster.this.onMediaSaved(eventArgs, rawThumb, thumbnailSize);
                            }
                        });
                    }
                });
            }
        });

        // Handle activity paused
        this.legacyTriggers.add(new Trigger(camera.isActivityPaused, true) {

            @Override
            protected void onEnter() {
                // ACCEPTED is sent only for the last saved media that has been neither dropped nor
                // already accepted.
                if (m_LastContentUri != null) {
                    // Create intent
                    Intent intent = new Intent("com.htc.camera.intent.action.TAKEN_MEDIA_ACCEPTED");
                    intent.setData(m_LastContentUri);

                    // Broadcasts intent
                    WatchCompanionBroadcaster.this.sendBroadcast(intent);
                    // Clearing the URI ensures one accepted broadcast per saved item, however many
                    // times the activity pauses.
                    m_LastContentUri = null;
                }
            }
        });

        // Handle preview started state
        this.legacyTriggers.add(new Trigger(camera.isPreviewStarted, true) {

            @Override
            protected void onEnter() {
                // The flag limits LAUNCH_COMPLETED to the first time preview starts for this
                // component instance.
                if (!m_IsOpenIntentSent) {
                    m_IsOpenIntentSent = true;
                    WatchCompanionBroadcaster.this.sendBroadcast("com.htc.camera.intent.action.LAUNCH_COMPLETED");
                }
            }
        });

        // Handle taking picture
        this.legacyTriggers.add(new Trigger(camera.takingPictureState, TakingPictureState.TakingPicture) {

            @Override
            protected void onEnter() {
                WatchCompanionBroadcaster.this.sendBroadcast("com.htc.camera.intent.action.TAKING_MEDIA");
            }
        });

        // Handle starting recording
        camera.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {

            @Override
            public void onPropertyChanged(Property<RecordingState> sender, PropertyChangedEventArgs<RecordingState> eventArgs) {
                // Only the Starting-to-Started transition counts, so other recording state changes
                // send nothing.
                if (eventArgs.oldValue == RecordingState.Starting && eventArgs.newValue == RecordingState.Started) {
                    WatchCompanionBroadcaster.this.sendBroadcast("com.htc.camera.intent.action.TAKING_MEDIA");
                }
            }
        });
    }

    /**
     * Set on the first preview start and never reset in this class.
     */
    boolean m_IsOpenIntentSent;

    /**
     * Content URI of the most recent saved media still waiting to be accepted; null means there is
     * nothing to report on pause.
     */
    Uri m_LastContentUri;

    /**
     * Records the saved media's URI for the pause and dropped paths, then broadcasts
     * TAKEN_MEDIA_SAVED.
     */
    final void onMediaSaved(MediaSaveEventArgs eventArgs, byte[] rawThumbImg, Size thumbnailSize) {
        LOG.V(TAG, "onMediaSaved() - ", eventArgs.mediaInfo.contentUri);
        this.m_LastContentUri = eventArgs.mediaInfo.contentUri;

        // Create intent
        Intent intent = new Intent("com.htc.camera.intent.action.TAKEN_MEDIA_SAVED");
        intent.setData(this.m_LastContentUri);

        // Put thumbnail data if present
        if (rawThumbImg != null && thumbnailSize != null) {
            Bundle data = new Bundle();
            data.putByteArray("thumbnail-image", rawThumbImg);
            data.putInt("thumbnail-image-width", thumbnailSize.width);
            data.putInt("thumbnail-image-height", thumbnailSize.height);
            LOG.V(TAG, "onMediaSaved() - Thumbnail image size is ", thumbnailSize);
            intent.putExtras(data);
        }

        // Broadcasts intent
        this.sendBroadcast(intent);
    }

    /**
     * Send broadcast to the watch companion camera status receiver
     * @param action
     *            The action to perform.
     */
    private void sendBroadcast(String action) {
        this.sendBroadcast(new Intent(action));
    }

    /**
     * Send broadcast to the watch companion camera status receiver
     * @param intent
     *            The description of the Intent.
     */
    private void sendBroadcast(Intent intent) {
        // Setting the class name makes the intent explicit, so only this receiver component is
        // targeted.
        intent.setClassName("com.htc.watch.companion", "com.htc.watch.companion.service.CameraStatusReceiver");
        try {
            // The receiver must hold the named permission. Failures are only logged, so a
            // broadcast error never propagates into camera event handling.
            this.getCameraActivity().sendBroadcast(intent, "com.htc.camera.permission.RECEIVE_STATE_CHANGE");
        }
        catch (Throwable e) {
            LOG.E(TAG, "sendBroadcast() - Fail to send broadcast", e);
        }
    }
}
