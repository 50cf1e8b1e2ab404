/*
 * Opens the global settings dialog, acting only while the menu is in the OPEN state. It creates
 * the SettingsMenu on first use and wires it to CameraMenuUI$24$1. It then refreshes and resets
 * the menu and builds an HtcAlertDialog around it if none exists. Finally it shows the dialog
 * through the rotate dialog manager, with CameraMenuUI$24$2 as the dismiss listener. The menu,
 * dialog, manager and handle are fields of CameraMenuUI that are shared with those two listeners,
 * which clear them again.
 */
package com.htc.camera.component;

import android.view.View;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.menu.SettingsMenu;
import com.htc.lib1.cc.widget.HtcAlertDialog;

class CameraMenuUI$24 implements View.OnClickListener {
    final CameraMenuUI this$0;
    final HTCCamera cameraActivity;
    
    CameraMenuUI$24(final CameraMenuUI this$0, final HTCCamera cameraActivity) {
        this.this$0 = this$0;
        this.cameraActivity = cameraActivity;
    }
    
    public void onClick(final View view) {
        if (this.this$0.mMenuState != CameraMenuUI.MenuState.OPEN) {
            return;
        }
        if (this.this$0.m_GlobalSettingsMenu == null) {
            this.this$0.m_GlobalSettingsMenu = new SettingsMenu(this.cameraActivity, null);
            this.this$0.m_GlobalSettingsMenu.setOnMenuItemClickedListener(new CameraMenuUI$24$1(this));
        }
        // Nothing is shown when initializeMenuItems(true) returns false.
        if (this.this$0.m_GlobalSettingsMenu.initializeMenuItems(true)) {
            this.this$0.m_GlobalSettingsMenu.updateItemContents();
            // Selecting the first item and collapsing every group makes each opening start from
            // the top with all groups closed.
            this.this$0.m_GlobalSettingsMenu.setSelection(0);
            this.this$0.m_GlobalSettingsMenu.collapseAllItems();
            if (this.this$0.m_GlobalSettingsDialog == null) {
                this.this$0.m_GlobalSettingsDialog = new HtcAlertDialog.Builder(this.cameraActivity).setTitle(R.string.global_settings_title).setView(this.this$0.m_GlobalSettingsMenu).create();
            }
            final CameraMenuUI$24$2 onDismissListener = new CameraMenuUI$24$2(this);
            // The dialog manager is looked up once and cached; if the lookup yields null, an error
            // is logged and the next click tries again.
            if (this.this$0.m_DialogManager == null) {
                this.this$0.m_DialogManager = this.cameraActivity.getComponentManager().getComponent(IRotateDialogManager.class);
            }
            if (this.this$0.m_DialogManager != null) {
                // A non-null handle means the dialog is already showing, so a repeated click does
                // not show it a second time.
                if (this.this$0.m_GlobalSettingsDialogHandle == null) {
                    // The last argument is the screen height minus a dimension resource, both in
                    // pixels.
                    this.this$0.m_GlobalSettingsDialogHandle = this.this$0.m_DialogManager.showDialog(this.this$0.m_GlobalSettingsDialog, onDismissListener, true, DisplayDevice.SCREEN_HEIGHT - (int)this.cameraActivity.getResources().getDimension(com.htc.lib1.useragree.R.dimen.margin_m_2));
                }
            }
            else {
                LOG.E(this.this$0.TAG, "Cannot find IRotateDialogManager interface");
            }
        }
    }
}
