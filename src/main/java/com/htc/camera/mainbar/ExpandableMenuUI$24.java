/*
 * Listens to an effect property and, on any change to it, has the owning ExpandableMenuUI refresh
 * its button states, ignoring which effect was chosen.
 */
package com.htc.camera.mainbar;

import com.htc.camera.effect.EffectBase;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$24 implements PropertyChangedListener<EffectBase> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$24(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property<EffectBase> sender, PropertyChangedEventArgs<EffectBase> args) {
        this.expandableMenuUI.updateButtonStates();
    }
}
