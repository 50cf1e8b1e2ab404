/*
 * Opens the settings dialog when the expand menu's settings button is tapped. It looks up
 * SettingsPanelController through the activity's component manager on each click.
 */
package com.htc.camera.rawphoto;

import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.ui.SettingsPanelController;

class SettingsButtonClickListener implements View.OnClickListener {

    final RawPhotoUI owner;

    SettingsButtonClickListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        LOG.V("RawPhotoUI", "onClick() - Settings menu button clicked");
        final HTCCamera activity = owner.getCameraActivity();
        final SettingsPanelController controller = activity.getComponentManager().getComponent(SettingsPanelController.class);

        // With no SettingsPanelController registered, the tap does nothing.
        if (controller != null) {
            controller.showSettingsDialog(0);
        }
    }

}
