/*
 * Records how many photos were taken during each video recording, as a comma-separated history in
 * the camera settings. A picture-state listener counts pictures taken while recording is started,
 * and a recording-state listener appends that count when recording moves to stopping. A
 * pause/resume listener saves the buffer on pause when it changed and reloads it on resume. A stop
 * seen while paused reloads, appends and saves at once, because the earlier save emptied the
 * buffer.
 */
package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.component.CameraActivityComponent;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public class InVideoCaptureStatisticController extends CameraActivityComponent {
    /**
     * Holds counts such as "1,2". It is created in initializeOverride before any load or save.
     */
    protected StringBuilder mInVideoCaptureHistory = null;
    boolean mHasChanged = false;
    /**
     * Photos taken during the current recording. It is reset only after its value has been
     * appended at stop.
     */
    int mPhotoTaken = 0;

    public InVideoCaptureStatisticController(HTCCamera cameraActivity) {
        super("InVideoCaptureStatisticController", true, cameraActivity, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        mInVideoCaptureHistory = new StringBuilder();
        final HTCCamera cameraActivity = getCameraActivity();
        loadFromPreference();
        cameraActivity.recordingState.addChangedCallback(
            new PropertyChangedListener<RecordingState>() {
                public void onPropertyChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> event) {
                    // Recordings with no photos add nothing and leave both the history and the
                    // flag unchanged.
                    if (event.newValue == RecordingState.Stopping && mPhotoTaken > 0) {
                        if (cameraActivity.isActivityPaused.getValue()) {
                            // Reloads the stored history that the pause save emptied from the
                            // buffer, so the append extends it instead of replacing it.
                            loadFromPreference();
                        }
                        if (mInVideoCaptureHistory.length() != 0) {
                            mInVideoCaptureHistory.append(",");
                        }
                        // Example: history "1" and two photos during this recording gives "1,2".
                        mInVideoCaptureHistory.append(mPhotoTaken);
                        mPhotoTaken = 0;
                        mHasChanged = true;
                        if (cameraActivity.isActivityPaused.getValue()) {
                            saveToPreference();
                        }
                    }
                }
            }
        );
        cameraActivity.takingPictureState.addChangedCallback(
            new PropertyChangedListener<TakingPictureState>() {
                public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> event) {
                    // Counts each entry into TakingPicture, but only while the recording state is
                    // Started. Photos taken in any other recording state are not counted.
                    if (event.newValue == TakingPictureState.TakingPicture &&
                        cameraActivity.recordingState.getValue() == RecordingState.Started) {
                            // take picture while recording
                            mPhotoTaken++;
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
        // The buffer is cleared first so that loading replaces it instead of appending to it.
        mInVideoCaptureHistory.delete(0, mInVideoCaptureHistory.length());
        String historyToLoad =
            getSettings().getString("pref_bi_in_video_capture_history");
        if (historyToLoad != null) {
            mInVideoCaptureHistory.append(historyToLoad);
        }
    }

    protected void saveToPreference() {
        String historyToSave = mInVideoCaptureHistory.toString();
        // The buffer is emptied after saving, and the next load restores the stored text.
        mInVideoCaptureHistory.delete(0, mInVideoCaptureHistory.length());
        getSettings().set("pref_bi_in_video_capture_history", historyToSave);
        mHasChanged = false;
    }
}
