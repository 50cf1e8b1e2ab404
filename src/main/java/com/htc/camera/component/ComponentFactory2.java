/*
 * Factory contract: a component's name and category, checks for type and argument support, and
 * creation from variadic arguments.
 */
package com.htc.camera.component;

public interface ComponentFactory2<TComponent extends Component> {
    String getComponentName();
    ComponentCategory getComponentCategory();

    boolean isSupportedComponentType(Class<?> componentClass);

    boolean isSupported(Object... args);

    TComponent createComponent(Object... args);
}
