package com.htc.camera.mainbar;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;

/**
 * Call-back of the main bar for a changed property, given either as a Property or by a PropertyKey.
 */
public interface IPropertyChangedCallback extends com.htc.camera.property.PropertyChangedListener<Object>, com.htc.camera.base.PropertyChangedListener<Object>
{
	void changeProperty(UIProperty<?> property);
	
	@Override
	default void onPropertyChanged(Property<Object> property, PropertyChangedEventArgs<Object> e)
	{ changeProperty(new UIProperty<Object>(property.name, e.newValue)); }
	
	@Override
	default void onPropertyChanged(Object sender, PropertyKey<Object> key, PropertyChangeEventArgs<Object> e)
	{ changeProperty(new UIProperty<Object>(key.name, e.newValue)); }
}
