/*
 * Exposes the component factory and component manager that an owner provides.
 */
package com.htc.camera.component;

public interface ComponentHost {
    ComponentFactory getComponentFactory();
    ComponentManager getComponentManager();
}
