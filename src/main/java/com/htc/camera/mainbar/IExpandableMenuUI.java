package com.htc.camera.mainbar;

import android.graphics.Rect;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.BaseUIComponent;
import com.htc.camera.property.Property;

public abstract class IExpandableMenuUI extends BaseUIComponent
{
	public final Property<Boolean> isMenuExpanded;
	
	protected IExpandableMenuUI(String name, boolean persistent, HTCCamera activity, int id)
	{
		super(name, persistent, activity, id);
		
		// Read-only to outside callers and starts false; it is owned by this component's property
		// key.
		isMenuExpanded = Property.createAsReadOnlyBoolean("ExpandableMenuUI.isMenuExpanded", this.propertyOwnerKey, false);
	}
	
	@Override
	protected void deinitializeOverride()
	{
		// Releases every property created under this owner key, including isMenuExpanded, before
		// the base teardown.
		Property.destroyAllProperties(propertyOwnerKey);
		super.deinitializeOverride();
	}
	
	/**
	 * Closes the menu without hiding everything, i.e. hideAll is false.
	 */
	public void closeExpandableMenu() { this.closeExpandableMenu(false); }
	public abstract void closeExpandableMenu(boolean hideAll);
	
	/**
	 * Get the container which holds the icon items.
	 * @param containerIndex The index of the container to get.
	 * @return The container of icon items.
	 */
	public abstract View getIconViewContainer(int containerIndex);
	
	/**
	 * Get the bounds of the expandable menu.
	 * @return The bounds of the expandable menu.
	 */
	public abstract Rect getExpandableMenuBounds();
}
