/*
 * Declares a component that closes the settings panel or shows a settings dialog, returning a
 * handle for the dialog.
 */
package com.htc.camera.ui;

import com.htc.camera.CloseableHandle;
import com.htc.camera.component.IComponent;

public interface SettingsPanelController extends IComponent
{
    public void closeSettingsPanel();

    public CloseableHandle showSettingsDialog(int flags);
}
