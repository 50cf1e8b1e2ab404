/*
 * Records the sizes of multi-shot captures as a comma-separated history in the camera settings. A
 * media-saved handler counts saved items and, on the last item of a capture, appends the count
 * when it is more than one. A pause/resume listener writes the buffer to settings on pause when it
 * changed, and reloads it on resume. Because saving empties the buffer, a capture that finishes
 * while paused is handled by reloading, appending and saving at once.
 */
package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.CameraActivityComponent;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public class ContinuousBurstStatisticController extends CameraActivityComponent {
    /**
     * Holds counts such as "5,3". It is created in initializeOverride, so loadFromPreference and
     * saveToPreference must not run before that.
     */
    protected StringBuilder mContinuousHistory = null;
    boolean mHasChanged = false;
    /**
     * Counts media saved since the last capture ended. It is reset to zero on every last item,
     * including single shots, which are never recorded.
     */
    int mPhotoTaken = 0;

    public ContinuousBurstStatisticController(HTCCamera cameraActivity) {
        super("ContinuousBurstStaticController", true, cameraActivity, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        mContinuousHistory = new StringBuilder();
        final HTCCamera cameraActivity = getCameraActivity();
        loadFromPreference();
        cameraActivity.addEventHandler(HTCCamera.EVENT_MEDIA_SAVED,
            new EventHandler<MediaSaveEventArgs>() {
                @Override
                public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs event) {
                    mPhotoTaken++;
                    // Only the last item of a capture closes the count; earlier items just
                    // increment it.
                    if (event.isLastMediaInCapture) {
                        if (mPhotoTaken > 1) {
                            if (cameraActivity.isActivityPaused.getValue()) {
                                // A pause has already saved and emptied the buffer, so the stored
                                // history is reloaded first; otherwise the save below would
                                // overwrite it with this capture alone.
                                loadFromPreference();
                            }
                            if (mContinuousHistory.length() != 0) {
                                mContinuousHistory.append(",");
                            }
                            // Example: history "5" followed by a four-item capture gives "5,4".
                            mContinuousHistory.append(mPhotoTaken);
                            mHasChanged = true;
                            if (cameraActivity.isActivityPaused.getValue()) {
                                saveToPreference();
                            }
                        }
                        mPhotoTaken = 0;
                    }
                }
            }
        );

        cameraActivity.isActivityPaused.addChangedCallback(
            new PropertyChangedListener<Boolean>() {
                public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> event) {
                    if (event.newValue) {
                        if (mHasChanged) {
                            saveToPreference();
                        }
                    }
                    else {
                        loadFromPreference();
                    }
                }
            }
        );
    }

    protected void loadFromPreference() {
        // The buffer is cleared first so that a reload replaces its contents instead of appending
        // the stored text a second time.
        mContinuousHistory.delete(0, mContinuousHistory.length());
        String continuousHistory = getSettings().getString("pref_bi_continuousburst_history");
        if (continuousHistory != null) {
            mContinuousHistory.append(continuousHistory);
        }
    }

    protected void saveToPreference() {
        String historyToSave = mContinuousHistory.toString();
        // The buffer is left empty after saving, and only a later load restores it.
        mContinuousHistory.delete(0, mContinuousHistory.length());
        getSettings().set("pref_bi_continuousburst_history", historyToSave);
        mHasChanged = false;
    }
}
