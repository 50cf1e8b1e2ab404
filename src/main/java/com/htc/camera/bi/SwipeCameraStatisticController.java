/*
 * Counts capture-mode changes in two groups, those that happen while the switch-camera carousel is
 * open and all others, and persists both counts under one settings key. The carousel's UI-state
 * property sets or clears a sliding flag, and the capture-mode handler reads that flag to choose
 * which counter to bump. The paused-property callback saves on pause when something changed and
 * reloads on resume. Each of the two components is looked up by interface, and its hookup is
 * skipped when it is absent.
 */
package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.UIState;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureModeChangeEventArgs;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.CameraActivityComponent;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.ui.ISwitchCameraCarouselUI;

public class SwipeCameraStatisticController extends CameraActivityComponent {

    /**
     * Incremented only when a mode change arrives while mIsSliding is set.
     */
    int mSwitchFromSliding;
    int mSwitchFromMenu;
    /**
     * Set when the carousel reports Opened and cleared on Closed or by the next counted mode
     * change. Any other UI state leaves it unchanged.
     */
    boolean mIsSliding;
    private ISwitchCameraCarouselUI mSwitchCameraCarouselUI;
    boolean mHasChanged;

    public SwipeCameraStatisticController(HTCCamera activity) {
        super("SwipeCameraStatisticController", true, activity, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        HTCCamera cameraActivity = getCameraActivity();
        //activity add listener on pause / resume event to save data when activity paused.
        loadFromPreference();
        mSwitchCameraCarouselUI = getComponent(ISwitchCameraCarouselUI.class);
        if (mSwitchCameraCarouselUI != null) {
            mSwitchCameraCarouselUI.addPropertyChangedCallback(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE, new com.htc.camera.base.PropertyChangedListener<UIState>() {
                @Override
                public void onPropertyChanged(Object sender, PropertyKey<UIState> key, PropertyChangeEventArgs<UIState> args) {
                    if (args.newValue == UIState.Opened) {
                        mIsSliding = true;
                    } else if (args.newValue == UIState.Closed) {
                        mIsSliding = false;
                    }
                }
            });
        }
        ICaptureModeManager captureModeManager = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
        if (captureModeManager != null) {
            captureModeManager.addEventHandler(
                    ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGED,
                    new EventHandler<CaptureModeChangeEventArgs>() {
                        @Override
                        public void onEventReceived(Object sender, EventKey<CaptureModeChangeEventArgs> key, CaptureModeChangeEventArgs e) {
                            // The flag is cleared after one count, so only the first mode change
                            // per carousel opening counts as sliding. Further changes count as
                            // menu changes until the carousel reports Opened again.
                            if (mIsSliding) {
                                mSwitchFromSliding++;
                                mIsSliding = false;
                            } else {
                                mSwitchFromMenu++;
                            }
                            mHasChanged = true;
                        }
                    }
            );
        }
        cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e) {
                //When Activity on pause, save data into preference
                if (e.newValue) //isPause is true
                {
                    if(mHasChanged) {
                        saveToPreference();
                    }
                }
                else
                {
                    loadFromPreference();
                }
            }
        });
    }

    /**
     * Expects "menu,sliding"; for example, "4,9" gives 4 menu switches and 9 sliding switches. A
     * value without a comma is ignored, and a non-number is logged, possibly after the menu count
     * has already been replaced.
     */
    protected void loadFromPreference() {
        final String key = "pref_bi_swipe_camera_history";
        String value = getSettings().getString(key);
        if (value != null && value.length() > 0){
            try {
                if (value.contains(",")) {
                    String[] values = value.split(",");
                    mSwitchFromMenu = Integer.parseInt(values[0]);
                    mSwitchFromSliding = Integer.parseInt(values[1]);
                }
            } catch (Exception ex) {
                LOG.E(TAG, "loadFromPreference() - Error when parse integer" , ex);
            }
        }
    }

    protected void saveToPreference() {
        final String key = "pref_bi_swipe_camera_history";
        // Written in the same order, menu first and then sliding, that loadFromPreference reads
        // back. The counters are not reset, so the resume reload restores equal values and the
        // counts keep growing across pauses.
        String value = mSwitchFromMenu + "," + mSwitchFromSliding;
        getSettings().set(key, value);
        mHasChanged = false;
    }
}
