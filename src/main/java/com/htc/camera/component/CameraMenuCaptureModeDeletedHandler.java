package com.htc.camera.component;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureModeEventArgs;

/**
 * Removes a deleted capture mode from the list, the adapter and the lookup table.
 */
class CameraMenuCaptureModeDeletedHandler implements EventHandler<CaptureModeEventArgs> {
    private final CameraMenuUI menuUI;

    CameraMenuCaptureModeDeletedHandler(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    /**
     * Notify the capture mode has been deleted.
     *
     * @param eventHandlerID      The event source object
     * @param event      The event to handle
     * @param eventArgs  The event parameter(CaptureModeEventArgs) that contains event information
     */
    @Override
    public void onEventReceived(Object eventHandlerID,
            EventKey<CaptureModeEventArgs> event, CaptureModeEventArgs eventArgs) {
        if (menuUI.m_MenuTable != null) {
            CameraMenuUI.MenuItem menuItem = menuUI.m_MenuTable.get(eventArgs.captureMode.getName());
            // A mode with no table entry is skipped, but the highlight is still refreshed below.
            if (menuItem != null && menuUI.m_CameraMenuViewPagerAdapter != null) {
                menuUI.updateAddButtonState();
                menuUI.m_MenuList.remove(menuItem);
                menuUI.m_CameraMenuViewPagerAdapter.deleteItem(menuItem);
                menuUI.m_CameraMenuViewPagerAdapter.notifyDataSetChanged();
                menuUI.updateCaptureModes();
                menuUI.updatePageIndicatorState();
                // The table entry is removed last because the lookup above depends on it.
                menuUI.m_MenuTable.remove(eventArgs.captureMode.getName());
            }
            menuUI.updateHighlightItem();
        }
    }
}
