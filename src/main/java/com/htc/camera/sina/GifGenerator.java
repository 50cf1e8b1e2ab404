/*
 * Tracks GIF generation for the camera. It keeps the URI and media info of the last generated GIF
 * in static fields and exposes three read-only boolean properties that only this class can set,
 * through its private owner key. When generation ends, notifyGifGenerateEnd records the result and
 * resets the state to Undo. If SinaWeiboStarter's trigger is set, it then disables the action
 * screen and hands the GIF to AlbumGifStarter, whose result handler later reads
 * lastGenerateGIfUri. Like AlbumGifStarter, it is a lazily created singleton that holds the camera
 * from the latest getInst call in a weak reference.
 */
package com.htc.camera.sina;

import android.net.Uri;

import com.htc.camera.CameraApplication;
import com.htc.camera.HTCCamera;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.Path;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.property.Property;

import java.lang.ref.WeakReference;

public class GifGenerator {

    private static GifGenerator sGifGenerator = null;
    private static WeakReference<HTCCamera> sHTCCamera = null;
    /**
     * This is static and public so that AlbumGifStarter can pass the same GIF to SinaWeiboStarter
     * after the player returns.
     */
    public static Uri lastGenerateGIfUri = null;
    public static MediaInfo slastGifMediaInfo = null;

    private GifGenerator_State mCurState = GifGenerator_State.Undo;

    public enum GifGenerator_State {
        Undo, Photoing, GifGenerating
    }

    private GifGenerator() {
    }

    static public GifGenerator getInst(HTCCamera htccamera) {
        if (sGifGenerator == null) {
            synchronized (GifGenerator.class) {
                if (sGifGenerator == null) {
                    sGifGenerator = new GifGenerator();
                }
            }
        }
        // Each call replaces the camera reference, so notifyGifGenerateEnd works with the latest
        // caller's camera.
        sHTCCamera = new WeakReference<HTCCamera>(htccamera);
        return sGifGenerator;
    }

    public void setState(GifGenerator_State state) {
        mCurState = state;
    }

    public void notifyGifGenerateEnd(Uri ret) {
        lastGenerateGIfUri = ret;
        String gifPath = AlbumGifStarter.getAbsoluteImagePathFromUri(CameraApplication.current(), lastGenerateGIfUri);
        // When the path cannot be resolved, the media info is still built, but with a null Path.
        slastGifMediaInfo = new MediaInfo(lastGenerateGIfUri, (gifPath != null ? new Path(gifPath) : null), FileFormat.Gif);
        setState(GifGenerator_State.Undo);

        HTCCamera sCacheContext = (sHTCCamera != null) ? sHTCCamera.get() : null;
        if (sCacheContext != null) {
            // The GIF goes to the album player only while the sharing trigger is set; otherwise
            // the result is just recorded.
            if (SinaWeiboStarter.getInst(sCacheContext).getTrigger()) {
                sCacheContext.disableActionScreen();
                AlbumGifStarter.getInst(sCacheContext).start(lastGenerateGIfUri);
            }
        }
    }

    public void notifyGifModeEnter() {
        isGifModeSceneReady.setValue(mPropertyOwnerKey, true);

    }

    public void notifySenseChange() {
        this.isShareKeyLongPressed.setValue(mPropertyOwnerKey, false);
    }

    public void notifyGifMode(boolean bIsOnShotGif) {
        this.isOneShotGifMode.setValue(mPropertyOwnerKey, bIsOnShotGif);
    }

    // Event
    private final Object mPropertyOwnerKey = new Object();

    public final Property<Boolean> isShareKeyLongPressed = Property.createAsReadOnlyBoolean(
            "GifGenerator.IsShareKeyLongPressed", mPropertyOwnerKey);

    public final Property<Boolean> isGifModeSceneReady = Property.createAsReadOnlyBoolean(
            "GifGenerator.IsGifModeSceneReady", mPropertyOwnerKey);

    public final Property<Boolean> isOneShotGifMode = Property.createAsReadOnlyBoolean(
            "GifGenerator.IsOneShotGifMode", mPropertyOwnerKey);

}
