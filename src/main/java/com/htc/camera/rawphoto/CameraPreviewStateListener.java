/*
 * Ties the introduction and storage-low dialogs to the camera preview lifecycle while raw photo
 * mode is on. A started preview runs the check that may show the introduction dialog. A stopping
 * or stopped preview hides both dialogs.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;

class CameraPreviewStateListener implements
        PropertyChangedListener<CameraPreviewState> {

    final RawPhotoUI owner;

    CameraPreviewStateListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(Object sender,
            PropertyKey<CameraPreviewState> key,
            PropertyChangeEventArgs<CameraPreviewState> args) {
        if (owner.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED)) {
            switch (args.newValue) {
            case STARTED:
                owner.CheckShowIntroductionDialog();
                break;
            case STOPPING:
            case STOPPED:
                owner.hideIntroductionDialog();
                owner.hideStorageLowDialog();
                break;
            // Any other preview state changes nothing, so open dialogs stay as they are.
            default:
                break;
            }
        }
    }

}
