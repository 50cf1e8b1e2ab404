/*
 * Sends the close-menu message with false once the preview state becomes STARTED while the menu is
 * CLOSING. Along with CameraMenuUI$5, either trigger can send the close message.
 */
package com.htc.camera.component;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class CameraMenuUI$6 implements PropertyChangedListener<CameraPreviewState> {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$6(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    @Override
    public void onPropertyChanged(final Object o, final PropertyKey<CameraPreviewState> propertyKey, final PropertyChangeEventArgs<CameraPreviewState> propertyChangeEventArgs) {
        // Any other state, or STARTED while the menu is not CLOSING, is ignored.
        if (propertyChangeEventArgs.newValue == CameraPreviewState.STARTED && cameraMenuUI.mMenuState == CameraMenuUI.MenuState.CLOSING) {
            cameraMenuUI.sendCloseMenuMessage(false);
        }
    }
}
