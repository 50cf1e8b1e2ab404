package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

/**
 * Trigger on a property value whose enter step does nothing; only the base Trigger behaviour
 * applies.
 */
class ExpandableMenuUI$11 extends Trigger {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$11(ExpandableMenuUI this$0, Property property, Object value) {
        super(property, value, false);
        this.this$0 = this$0;
        checkInitialValue();
    }

    @Override
    protected void onEnter() {
    }
}
