/*
 * Adjusts the main bar's menus and flash icon when the recording state changes. Each handled state
 * shows or hides a different set of views. The button states are refreshed for every new state,
 * including states no case handles.
 */
package com.htc.camera.mainbar;

import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$20 implements PropertyChangedListener<RecordingState> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$20(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property<RecordingState> sender, PropertyChangedEventArgs<RecordingState> args) {
        RecordingState recordingState = args.newValue;
        boolean bExpandableMenuVisible;
        switch (recordingState) {
            // Starting updates the flash icon, then hides the menu button container and the
            // expandable menu outright, without consulting canShowExpandableMenu.
            case Starting:
                this.expandableMenuUI.updateFlashIcon();
                this.expandableMenuUI.showUI(this.expandableMenuUI.m_MenuButtonContainer, false, false);
                this.expandableMenuUI.showUI(this.expandableMenuUI.m_ExpandableMenu, false, false);
                break;
            // Started re-checks canShowExpandableMenu for the expandable menu and its container,
            // and also re-checks the menu bar through its own canShowMenuBar test.
            case Started:
                this.expandableMenuUI.updateFlashIcon();
                bExpandableMenuVisible = this.expandableMenuUI.canShowExpandableMenu();
                this.expandableMenuUI.showUI(this.expandableMenuUI.m_ExpandableMenu, bExpandableMenuVisible, bExpandableMenuVisible);
                this.expandableMenuUI.showUI(this.expandableMenuUI.m_MenuButtonContainer, bExpandableMenuVisible, bExpandableMenuVisible);
                boolean bMenuBarVisible = this.expandableMenuUI.canShowMenuBar();
                this.expandableMenuUI.showUI(this.expandableMenuUI.m_MenuBar, bMenuBarVisible, bMenuBarVisible);
                break;
            // Ready repeats Started's flash and expandable menu steps but leaves the menu bar
            // untouched, so it keeps whatever visibility it had.
            case Ready:
                this.expandableMenuUI.updateFlashIcon();
                bExpandableMenuVisible = this.expandableMenuUI.canShowExpandableMenu();
                this.expandableMenuUI.showUI(this.expandableMenuUI.m_ExpandableMenu, bExpandableMenuVisible, bExpandableMenuVisible);
                this.expandableMenuUI.showUI(this.expandableMenuUI.m_MenuButtonContainer, bExpandableMenuVisible, bExpandableMenuVisible);
                break;
            // Reviewing hides only the menu bar; the flash icon, the expandable menu and its
            // container stay as they were.
            case Reviewing:
                this.expandableMenuUI.showUI(this.expandableMenuUI.m_MenuBar, false, false);
                break;
            default:
                break;
        }
        // Reached after every case, including the default one, so the button states follow any
        // recording state change.
        this.expandableMenuUI.updateButtonStates();
    }
}
