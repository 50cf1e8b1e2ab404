/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.htc.lib1.cc.view;

public abstract interface ViewStateMarker
{
}
