/*
 * Listens for item clicks in the global settings list. Clicking an item that is not a check box
 * and has no visible sub-items hides the settings dialog through the dialog manager and forgets
 * its handle.
 */
package com.htc.camera.component;

import com.htc.camera.menu.CheckBoxMenuItem;
import com.htc.camera.menu.MenuItem;
import com.htc.camera.menu.MenuListView;

class CameraMenuUI$24$1 implements MenuListView.MenuItemClickedListener {
    final CameraMenuUI$24 this$1;
    
    CameraMenuUI$24$1(final CameraMenuUI$24 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onItemClicked(final MenuListView menuListView, final MenuItem menuItem, final int n, final int n2) {
        if (!(menuItem instanceof CheckBoxMenuItem) && !menuItem.hasVisibleItems() && this.this$1.this$0.m_GlobalSettingsDialogHandle != null) {
            this.this$1.this$0.m_DialogManager.hideDialog(this.this$1.this$0.m_GlobalSettingsDialogHandle);
            // With the handle cleared, the next settings click in CameraMenuUI$24 shows the dialog
            // again.
            this.this$1.this$0.m_GlobalSettingsDialogHandle = null;
        }
    }
}
