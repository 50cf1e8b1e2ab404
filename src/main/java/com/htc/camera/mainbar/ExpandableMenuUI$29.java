package com.htc.camera.mainbar;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class ExpandableMenuUI$29 implements PropertyChangedListener<Boolean> {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$29(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * Refreshes the scene icon only when the value becomes true; a change to false leaves it
     * unchanged.
     */
    @Override
    public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
        if (args.newValue.booleanValue()) {
            this.this$0.updateSceneIcon();
        }
    }
}
