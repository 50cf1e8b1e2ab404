/*
 * Tracks how many user-defined capture modes exist and stores that number in the camera settings.
 * On initialization it loads the stored count, recounts user-defined modes from the capture mode
 * manager's list, and marks a change when the two differ. It then adjusts the count on mode
 * creation and deletion events. A pause/resume listener saves on pause when something changed and
 * reloads on resume. If no capture mode manager is found, only the stored value and the
 * pause/resume handling remain.
 */
package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.CaptureModeEventArgs;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.CameraActivityComponent;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.List;
import java.util.Locale;

public class CustomizedCameraModeStatisticController extends CameraActivityComponent {
    /**
     * Current count of user-defined modes. It is set to zero after each save and read back from
     * settings on resume.
     */
    protected int mCustomizedCameraModeCount = 0;
    /**
     * Set whenever the in-memory count changes and cleared by saveToPreference, so a pause with no
     * changes writes nothing.
     */
    boolean mHasChanged = false;

    public CustomizedCameraModeStatisticController(HTCCamera cameraActivity) {
        super("CustomizedCameraModeStatisticController", true, cameraActivity, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        final HTCCamera cameraActivity = getCameraActivity();
        // Loading comes before the recount so that the comparison below is made against the stored
        // value.
        loadFromPreference();
        ICaptureModeManager cmm = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
        if (cmm != null) {
            List<CaptureMode> list = cmm.captureModeList.getValue();
            int size = list.size();
            int customizedCameraModeCount = 0;
            for (int i = 0; i < size; ++i) {
                if (list.get(i).isUserDefined()) {
                    customizedCameraModeCount++;
                }
            }

            // Example: a stored "2" with three user-defined modes in the list sets the count to 3
            // and marks it changed. Equal values leave the flag as it is.
            if (mCustomizedCameraModeCount != customizedCameraModeCount) {
                mCustomizedCameraModeCount = customizedCameraModeCount;
                mHasChanged = true;
            }

            cmm.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CREATED,
                new EventHandler<CaptureModeEventArgs>() {
                    @Override
                    public void onEventReceived(Object sender, EventKey<CaptureModeEventArgs> key, CaptureModeEventArgs event) {
                        // Only user-defined modes affect the count; creating or deleting other
                        // modes is ignored.
                        if (event.captureMode.isUserDefined()) {
                            mCustomizedCameraModeCount++;
                            mHasChanged = true;
                        }
                    }
                }
            );
            cmm.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_DELETED,
                new EventHandler<CaptureModeEventArgs>() {
                    @Override
                    public void onEventReceived(Object sender, EventKey<CaptureModeEventArgs> key, CaptureModeEventArgs event) {
                        if (event.captureMode.isUserDefined()) {
                            mCustomizedCameraModeCount--;
                            mHasChanged = true;
                        }
                    }
                }
            );
        }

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
        String customizedCameraModeCount =
            getSettings().getString("pref_bi_customized_camera_count");
        // Null or empty text leaves the in-memory count unchanged. Unparsable text is logged and
        // also leaves it unchanged.
        if (customizedCameraModeCount != null && customizedCameraModeCount.length() > 0) {
            try {
                mCustomizedCameraModeCount = Integer.parseInt(customizedCameraModeCount);
            }
            catch (Exception e) {
                LOG.E(TAG, "loadFromPreference() - Error when parse integer", e);
            }
        }
    }

    protected void saveToPreference() {
        String countToSave =
            String.format(Locale.US, "%d", mCustomizedCameraModeCount);
        // The count is cleared after formatting, and resume reloads it from settings.
        mCustomizedCameraModeCount = 0;
        getSettings().set("pref_bi_customized_camera_count", countToSave);
        mHasChanged = false;
    }
}
