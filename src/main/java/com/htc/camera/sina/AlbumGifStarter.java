/*
 * Opens an external GIF player activity for a generated GIF and, when that activity returns,
 * passes the GIF on to SinaWeiboStarter. One lazily created instance is shared, while the camera
 * activity sits in a static weak reference that each getInst call replaces, so callers go through
 * getInst with the current camera before start or handleOnActivityResult. start launches the
 * player with the GIF's file path under request code 100. handleOnActivityResult, given that code,
 * clears SinaWeiboStarter's trigger, re-enables the action screen and, on RESULT_OK, starts
 * SinaWeiboStarter with GifGenerator.lastGenerateGIfUri.
 */
package com.htc.camera.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.htc.camera.CameraApplication;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

import java.lang.ref.WeakReference;

public class AlbumGifStarter {

    private static final String TAG = "AlbumGifStarter";

    private static AlbumGifStarter sAlbumStarter = null;
    /**
     * Held weakly, so a camera that has been collected leaves start and the result handler doing
     * nothing beyond logging.
     */
    private static WeakReference<HTCCamera> sHTCCamera = null;

    private AlbumGifStarter() {

    }

    static public AlbumGifStarter getInst(HTCCamera htccamera) {
        // The instance is created on the first call; later calls return the same object.
        if (sAlbumStarter == null) {
            synchronized (AlbumGifStarter.class) {
                if (sAlbumStarter == null) {
                    sAlbumStarter = new AlbumGifStarter();
                }
            }
        }
        // This is replaced on every call, so the latest caller's camera is the one used for
        // launching and for results.
        sHTCCamera = new WeakReference<HTCCamera>(htccamera);
        return sAlbumStarter;
    }

    public void start(Uri imageUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.htc.album", "com.htc.album.SinaCollage.SinaGifPlayer");
            // The path comes from the media content provider; a null path cancels the launch and
            // undoes the trigger state.
            String path = getAbsoluteImagePathFromUri(CameraApplication.current(), imageUri);
            if (path == null) {
                LOG.E(TAG, "AlbumGifStarter start() getAbsoluteImagePathFromUri() return null, cancel start album");
                cancelStart();
            } else {
                intent.putExtra("Path", path);
                HTCCamera sCacheContext = (sHTCCamera != null) ? sHTCCamera.get() : null;
                if (sCacheContext != null) {
                    // Request code 100 equals ALBUM_REQUEST_CODE, the value handleOnActivityResult
                    // checks for.
                    sCacheContext.startActivityForResult(intent, 100);
                    LOG.V(TAG, "AlbumGifStarter start()");
                } else {
                    LOG.E(TAG, "AlbumGifStarter start() sContext == null");
                }
            }
        } catch (Exception e) {
            LOG.E(TAG, "AlbumGifStarter start() with exception: ", e);
            // Any failure, such as no activity able to handle the intent, also resets the trigger,
            // so the action screen disabled before the launch is turned back on.
            cancelStart();
        }

    }

    private void cancelStart() {
        HTCCamera camera = (sHTCCamera != null) ? sHTCCamera.get() : null;
        // This acts only while SinaWeiboStarter's trigger is set, undoing the disableActionScreen
        // call that GifGenerator.notifyGifGenerateEnd makes before start.
        if ((camera != null) && (SinaWeiboStarter.getInst(camera).getTrigger())) {
            SinaWeiboStarter.getInst(camera).setTrigger(false);
            camera.enableActionScreen();
        }
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     */
    static public String getAbsoluteImagePathFromUri(Context context, Uri imageUri) {
        String result = null;
        String[] projection = { MediaStore.MediaColumns.DATA };

        Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);

        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is missing;
            // when called from start, that lands in its catch block.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
        }

        return result;
    }

    private static final int ALBUM_REQUEST_CODE = 100;

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.V(TAG, "AlbumGifStarter handleOnActivityResult()");
        if (requestCode == ALBUM_REQUEST_CODE) {
            LOG.V(TAG, "AlbumGifStarter handleOnActivityResult() requestCode = ALBUM_REQUEST_CODE");
            HTCCamera sCacheContext = (sHTCCamera != null) ? sHTCCamera.get() : null;
            // Other request codes, a cleared camera reference or a trigger that is not set leave
            // the result ignored.
            if ((sCacheContext != null) && (SinaWeiboStarter.getInst(sCacheContext).getTrigger())) {
                LOG.V(TAG, "AlbumGifStarter handleOnActivityResult() getTrigger()");
                SinaWeiboStarter.getInst(sCacheContext).setTrigger(false);
                sCacheContext.enableActionScreen();
                if (resultCode == Activity.RESULT_OK) {
                    LOG.V(TAG, "AlbumGifStarter handleOnActivityResult() resultCode = Activity.RESULT_OK");
                    // Only RESULT_OK goes on to SinaWeiboStarter, using the URI stored by
                    // GifGenerator; any other result just restores the action screen.
                    SinaWeiboStarter.getInst(sCacheContext).start(GifGenerator.lastGenerateGIfUri);
                }
            }
        }
    }
}
