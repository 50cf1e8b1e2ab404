/*
 * Marker interface that adds no members to IComponent.
 */
package com.htc.camera.filter;

import com.htc.camera.component.IComponent;

public interface FilterComponent extends IComponent
{
}
