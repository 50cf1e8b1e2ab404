package com.htc.camera.mainbar;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

/**
 * Refreshes the flash icon on any change of the watched property; the key and new value are
 * ignored.
 */
class ExpandableMenuUI$10 implements PropertyChangedListener {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$10(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey key, PropertyChangeEventArgs args) {
        this.this$0.updateFlashIcon();
    }
}
