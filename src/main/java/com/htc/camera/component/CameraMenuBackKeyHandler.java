package com.htc.camera.component;

import android.view.KeyEvent;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;

/**
 * Handles the back key only while the menu is OPEN; in other states the key is left for other
 * handlers.
 */
class CameraMenuBackKeyHandler implements EventHandler<KeyEventArgs> {
    private final CameraMenuUI menuUI;

    CameraMenuBackKeyHandler(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    /**
     * Receive back key event to close menu.
     *
     * @param sender The event source object
     * @param eventKey The event key
     * @param eventArgs The event parameter(KeyEventArgs) that contains event information
     */
    @Override
    public void onEventReceived(Event<KeyEventArgs> sender, Object eventKey, KeyEventArgs eventArgs) {
        if (eventArgs.keyCode == KeyEvent.KEYCODE_BACK && menuUI.mMenuState == CameraMenuUI.MenuState.OPEN) {
            // The exit sound is not played while the activity is paused.
            if (!menuUI.getCameraActivity().isActivityPaused.getValue()) {
                if (menuUI.mAudioManager != null && menuUI.mManageCam_EnterexitSoundHandle != null) {
                    menuUI.mAudioManager.playInMemorySound(menuUI.mManageCam_EnterexitSoundHandle, 0, false);
                }
            }
            // Covers the preview again if the menu had stopped it.
            if (menuUI.m_IsPreviewStoppedByCameraMenu && menuUI.m_Viewfinder != null) {
                menuUI.m_Viewfinder.showPreviewCover(1);
            }
            menuUI.closeCameraMenuUI(true);
            // Marks the key as handled so other handlers do not also act on it.
            eventArgs.setHandled();
        }
    }
}
