/*
 * Counts taps on the thumbnail image button and keeps a running total in the camera settings. The
 * total is loaded on initialization and on resume, incremented by the button's click handler, and
 * written on pause when it changed. If no thumbnail button component is found, no taps are
 * counted, but loading and saving still run.
 */
package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.CameraActivityComponent;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.ui.IThumbnailImageButton;
import com.htc.camera.ui.ThumbnailImageEventArgs;

import java.util.Locale;

public class LaunchGalleryStatisticController extends CameraActivityComponent {
    /**
     * Running tap count. It is parsed from settings on load and set to zero after each save.
     */
    protected int mLaunchGalleryHistory;
    boolean mHasChanged = false;

    public LaunchGalleryStatisticController(HTCCamera cameraActivity) {
        super("LaunchGalleryStatisticController", true, cameraActivity, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        final HTCCamera cameraActivity = getCameraActivity();
        loadFromPreference();
        IThumbnailImageButton thumbnailImageButton = getComponent(IThumbnailImageButton.class);
        if (thumbnailImageButton != null) {
            thumbnailImageButton.addEventHandler(IThumbnailImageButton.EVENT_BUTTON_CLICKED,
                new EventHandler<ThumbnailImageEventArgs>() {
                    @Override
                    public void onEventReceived(Object sender, EventKey<ThumbnailImageEventArgs> key, ThumbnailImageEventArgs arg) {
                        // Each click adds one and marks the total for saving at the next pause.
                        mLaunchGalleryHistory++;
                        mHasChanged = true;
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
        String historyToLoad =
            getSettings().getString("pref_bi_launch_gallery_history");
        // Missing or empty text keeps the current value, and unparsable text is logged and
        // ignored.
        if (historyToLoad != null && historyToLoad.length() > 0) {
            try {
                mLaunchGalleryHistory = Integer.parseInt(historyToLoad);
            }
            catch (Exception e) {
                LOG.E(TAG, "loadFromPreference() - Error when parse integer", e);
            }
        }
    }

    protected void saveToPreference() {
        String historyToSave =
            String.format(Locale.US, "%d", mLaunchGalleryHistory);
        // The total is cleared after formatting, and resume reloads the saved value.
        mLaunchGalleryHistory = 0;
        getSettings().set("pref_bi_launch_gallery_history", historyToSave);
        mHasChanged = false;
    }
}
