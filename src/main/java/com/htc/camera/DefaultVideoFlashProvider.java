/*
 * Flash control for video recording that offers only Off and Torch, cycling between them and
 * mapping On or Torch to Torch and any other mode to Off. When it becomes active, an Auto flash
 * mode in the shared settings is remembered, and on deactivation it is written back, unless the
 * flash mode was set explicitly in between. When a recording started from photo mode enters the
 * Stopping state, the flash is forced Off.
 */
package com.htc.camera;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public class DefaultVideoFlashProvider extends FlashProvider {
    private FlashMode m_OriginalFlashMode;

    public DefaultVideoFlashProvider(final HTCCamera camera) {
        super(camera);

        // Only the transition to Stopping matters. Other recording states leave the flash mode
        // alone.
        camera.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
            @Override
            public void onPropertyChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> eventArgs) {
            	
                if (eventArgs.newValue.equals(RecordingState.Stopping) && camera.isRecordingFromPhotoMode()) {
                   setReadOnlyProperty(PROPERTY_FLASH_MODE, FlashMode.Off);
                }
            }
        });
    }

    /**
     * Only Auto is remembered, so deactivating after any other setting restores nothing.
     */
    private void backupOriginalFlashMode(FlashMode originalMode) {
        if (originalMode == FlashMode.Auto) {
            m_OriginalFlashMode = originalMode;
        }
    }

    @Override
    public FlashMode getNextFlashMode() {
        FlashMode curMode = getProperty(PROPERTY_FLASH_MODE);
        FlashMode nextMode = FlashMode.Off;

        if (curMode == FlashMode.Off) {
            nextMode = FlashMode.Torch;
        }

        return nextMode;
    }

    @Override
    protected boolean onActivated(FlashProvider previous) {
        backupOriginalFlashMode(getCameraActivity().getProperty(HTCCamera.PROPERTY_SETTINGS).flashMode.getValue());
        return super.onActivated(previous);
    }

    @Override
    protected void onDeactivated() {
        restoreOriginalFlashMode();
        resetOriginalFlashMode();

        super.onDeactivated();
    }

    @Override
    protected boolean onSetFlashMode(FlashMode mode) {
        resetOriginalFlashMode();

        return super.onSetFlashMode(mode);
    }

    private void resetOriginalFlashMode() {
        if (m_OriginalFlashMode != null) {
            LOG.V(TAG, "resetOriginalFlashMode()");
            m_OriginalFlashMode = null;
        }
    }

    private void restoreOriginalFlashMode() {
        if (m_OriginalFlashMode != null) {
            LOG.V(TAG, "restoreOriginalFlashMode()");
            getCameraActivity().getProperty(HTCCamera.PROPERTY_SETTINGS).flashMode.setValue(m_OriginalFlashMode);
        }
    }

    @Override
    protected FlashMode toValidFlashMode(FlashMode mode) {
        if (mode != FlashMode.On && mode != FlashMode.Torch) {
            return FlashMode.Off;
        }

        return FlashMode.Torch;
    }
}
