package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$17 implements PropertyChangedListener<Boolean> {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$17(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * A change to true closes the opened UI; in both cases button states are recomputed
     * afterwards.
     */
    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
        if (args.newValue.booleanValue()) {
            this.this$0.updateUIOpenStatus(false);
        }
        this.this$0.updateButtonStates();
    }
}
