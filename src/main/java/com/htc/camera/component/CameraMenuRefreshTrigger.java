/*
 * When the observed property enters the given value, rebuilds the menu list, loads it into the
 * pager adapter, refreshes the capture modes, and then closes the menu.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class CameraMenuRefreshTrigger extends Trigger {
    private final CameraMenuUI menuUI;

    CameraMenuRefreshTrigger(CameraMenuUI menuUI, Property<?> observeProp, Object value) {
        super(observeProp, value, false);
        this.menuUI = menuUI;
        checkInitialValue();
    }

    @Override
    protected void onEnter() {
        // The rebuild is skipped before the adapter exists, but the close still runs.
        if (menuUI.m_CameraMenuViewPagerAdapter != null) {
            menuUI.initMenuList(true);
            menuUI.m_CameraMenuViewPagerAdapter.updateMenuList(menuUI.m_MenuList);
            menuUI.m_CameraMenuViewPagerAdapter.notifyDataSetChanged();
            menuUI.updateCaptureModes();
        }
        menuUI.closeCameraMenuUI();
    }
}
