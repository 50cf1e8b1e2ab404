/*
 * A trigger bound to a given property and value whose enter action does nothing; the constructor
 * checks the property's current value once the trigger is built.
 */
package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class ExpandableMenuUI$11 extends Trigger {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$11(ExpandableMenuUI expandableMenuUI, Property property, Object value) {
        super(property, value, false);
        this.expandableMenuUI = expandableMenuUI;
        checkInitialValue();
    }

    @Override
    protected void onEnter() {
    }
}
