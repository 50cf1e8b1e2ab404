package com.htc.camera.mainbar;

import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$20 implements PropertyChangedListener<RecordingState> {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$20(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * Applies main bar visibility for each recording phase; button states are recomputed after
     * every phase, including unlisted ones.
     */
    @Override
    public void onPropertyChanged(Property<RecordingState> sender, PropertyChangedEventArgs<RecordingState> args) {
        RecordingState recordingState = args.newValue;
        boolean bExpandableMenuVisible;
        switch (recordingState) {
            // While recording starts, the menu button container and expandable menu are hidden
            // outright, whatever canShowExpandableMenu would return.
            case Starting:
                this.this$0.updateFlashIcon();
                this.this$0.showUI(this.this$0.m_MenuButtonContainer, false, false);
                this.this$0.showUI(this.this$0.m_ExpandableMenu, false, false);
                break;
            // Once recording has started, visibility is derived again for the menu, its container
            // and the menu bar.
            case Started:
                this.this$0.updateFlashIcon();
                bExpandableMenuVisible = this.this$0.canShowExpandableMenu();
                this.this$0.showUI(this.this$0.m_ExpandableMenu, bExpandableMenuVisible, bExpandableMenuVisible);
                this.this$0.showUI(this.this$0.m_MenuButtonContainer, bExpandableMenuVisible, bExpandableMenuVisible);
                boolean bMenuBarVisible = this.this$0.canShowMenuBar();
                this.this$0.showUI(this.this$0.m_MenuBar, bMenuBarVisible, bMenuBarVisible);
                break;
            // Back in Ready, only the menu and its container are derived again; the menu bar is
            // left as it was.
            case Ready:
                this.this$0.updateFlashIcon();
                bExpandableMenuVisible = this.this$0.canShowExpandableMenu();
                this.this$0.showUI(this.this$0.m_ExpandableMenu, bExpandableMenuVisible, bExpandableMenuVisible);
                this.this$0.showUI(this.this$0.m_MenuButtonContainer, bExpandableMenuVisible, bExpandableMenuVisible);
                break;
            // Reviewing only hides the menu bar, leaving the flash icon and the menu untouched.
            case Reviewing:
                this.this$0.showUI(this.this$0.m_MenuBar, false, false);
                break;
            default:
                break;
        }
        this.this$0.updateButtonStates();
    }
}
