/*
 * When the global settings dialog is dismissed, detaches the settings menu view from its parent
 * and clears both the dialog and its handle stored in CameraMenuUI.
 */
package com.htc.camera.component;

import android.content.DialogInterface;
import android.view.ViewGroup;

import com.htc.camera.LOG;

class CameraMenuUI$24$2 implements DialogInterface.OnDismissListener {
    final CameraMenuUI$24 this$1;
    
    CameraMenuUI$24$2(final CameraMenuUI$24 this$1) {
        this.this$1 = this$1;
    }
    
    public void onDismiss(final DialogInterface dialogInterface) {
        LOG.V(this.this$1.this$0.TAG, "onDismiss()");
        // Removing the menu from its old parent lets the same SettingsMenu instance become the
        // view of a newly built dialog.
        final ViewGroup viewGroup = (ViewGroup)this.this$1.this$0.m_GlobalSettingsMenu.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this.this$1.this$0.m_GlobalSettingsMenu);
        }
        // With both fields null, the next click rebuilds the dialog and shows it under a new
        // handle.
        this.this$1.this$0.m_GlobalSettingsDialog = null;
        this.this$1.this$0.m_GlobalSettingsDialogHandle = null;
    }
}
