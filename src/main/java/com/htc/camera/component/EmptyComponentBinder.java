/*
 * Binds a source component type to a target component without wiring any events or properties,
 * because both binding lookups return null.
 */
package com.htc.camera.component;

import com.htc.camera.event.Event;
import com.htc.camera.property.Property;

public final class EmptyComponentBinder<TSourceComponent, TTargetComponent extends Component> extends ComponentBinder<TSourceComponent, TTargetComponent> {
	public EmptyComponentBinder(ComponentHost sourceComponentOwner, Class<TSourceComponent> sourceComponentType, TTargetComponent targetComponent) {
		super(sourceComponentOwner, sourceComponentType, targetComponent, null);
	}

	@Override
	protected BindingInfo<Event>[] getEventBindingInfo(TSourceComponent sourceComponent, TTargetComponent targetComponent) {
		// This returns null rather than an empty array, so any caller of these lookups has to
		// accept null.
		return null;
	}

	@Override
	protected BindingInfo<Property>[] getPropertyBindingInfo(TSourceComponent sourceComponent, TTargetComponent targetComponent) {
		return null;
	}
}
