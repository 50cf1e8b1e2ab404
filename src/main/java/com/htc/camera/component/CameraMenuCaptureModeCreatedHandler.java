/*
 * Adds a newly created capture mode to the camera menu. It records a MenuItem under the mode's
 * name in m_MenuTable, inserts another at index m_CameraMenuViewPagerAdapter.size() in m_MenuList,
 * then refreshes the pager, the add button and the capture modes. For a mode that is not
 * user-defined it also selects the new entry. If the menu is not CLOSED it sets
 * mNeedToShowNewCreateMode, which CameraMenuNewModeTrigger reads to skip one close.
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.CaptureModeEventArgs;

class CameraMenuCaptureModeCreatedHandler implements EventHandler<CaptureModeEventArgs> {
    private final CameraMenuUI menuUI;

    CameraMenuCaptureModeCreatedHandler(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    /**
     * Notify the capture mode is created.
     *
     * @param eventHandlerID      The event source object
     * @param event      The event to handle
     * @param eventArgs  The event parameter(CaptureModeEventArgs) that contains event information
     */
    @Override
    public void onEventReceived(Object eventHandlerID, EventKey<CaptureModeEventArgs> event, CaptureModeEventArgs eventArgs) {
        // Nothing is recorded before the pager adapter exists, so events that arrive earlier are
        // dropped.
        if (menuUI.m_CameraMenuViewPagerAdapter != null) {
            LOG.V(menuUI.TAG, "EVENT_CAPTURE_MODE_CREATED");
            int layoutid = eventArgs.captureMode.getImageResourceId(CaptureMode.ImageUsage.CAMERA_MENU);
            menuUI.m_MenuTable.put(eventArgs.captureMode.getName(), new CameraMenuUI.MenuItem(eventArgs.captureMode.getName(), layoutid, eventArgs.captureMode.getDisplayName()));
            menuUI.m_MenuList.add(menuUI.m_CameraMenuViewPagerAdapter.size(), new CameraMenuUI.MenuItem(eventArgs.captureMode.getName(), layoutid, eventArgs.captureMode.getDisplayName()));
            menuUI.m_CameraMenuViewPagerAdapter.notifyDataSetChanged();
            menuUI.updateAddButtonState();
            menuUI.updateCaptureModes();

            if (!eventArgs.captureMode.isUserDefined()) {
                LOG.W(menuUI.TAG, "add Default CaptureMode ! mMenuState:"
                        + menuUI.mMenuState);
                if (menuUI.mMenuState != CameraMenuUI.MenuState.CLOSED) {
                    menuUI.mNeedToShowNewCreateMode = true;
                }
                // Selects the last mode slot, one further back when m_IsAddButtonVisible is set:
                // an adapter size of 5 gives index 3 with it and 4 without.
                menuUI.setCaptureMode(menuUI.m_CameraMenuViewPagerAdapter.size() - (menuUI.m_IsAddButtonVisible ? 2 : 1), false, false);
            }
        }
    }
}
