package com.htc.camera.mainbar;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$21 implements PropertyChangedListener<UIState> {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$21(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * Passes the new settings panel UI state on; the previous value is not used.
     */
    @Override
    public void onPropertyChanged(Property<UIState> sender, PropertyChangedEventArgs<UIState> args) {
        this.this$0.onSettingsPanelStateChanged(args.newValue);
    }
}
