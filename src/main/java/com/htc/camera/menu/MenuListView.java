package com.htc.camera.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.htc.camera.LOG;
import com.htc.lib1.cc.R;
import com.htc.lib1.cc.widget.HtcExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list view for menu.
 */
public class MenuListView extends HtcExpandableListView implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener
{
	/**
	 * Listener to be called when a menu item is clicked but no child item is responded.
	 */
	public interface MenuItemClickedListener
	{
		/**
		 * Called when user clicks a menu item.
		 * @param sender The source.
		 * @param item The menu item.
		 * @param itemIndex The index of the menu item.
		 * @param menuItemId The id for menu item.
		 */
		void onItemClicked(MenuListView sender, MenuItem item, int itemIndex, int menuItemId);
	}
	
	/**
	 * Listener to be called when a menu item content is clicked.
	 */
	public interface MenuItemContentClickedListener
	{
		/**
		 * Called when user clicks a menu item content.
		 * @param sender The source.
		 * @param item The menu item.
		 * @param menuItemId The id for menu item.
		 */
		void onContentClicked(MenuListView sender, MenuItem item, int menuItemId);
	}
	
	
	public MenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The adapter is created before setAdapter() and before any items exist. m_VisibleItems
		// starts empty, so the adapter first sees an empty list.
		m_Adapter = new MenuAdapter(this);
		
		// Setup list view
		this.setAdapter(m_Adapter);
		this.setCacheColorHint(Color.TRANSPARENT);
		// This view handles its own child and group clicks and turns them into MenuItem callbacks.
		// Setting another listener in its place would stop expand, collapse and the item events.
		this.setOnChildClickListener(this);
		this.setOnGroupClickListener(this);
		
		// Use List View Divider and Selector from style attributes.
		TypedArray typedArray = context.obtainStyledAttributes(R.style.HtcListView, com.htc.camera.R.styleable.HtcListView);
		// Index 1 is read as the divider and index 0 as the selector, so the order of attributes
		// in the HtcListView styleable must match. Both drawables are read before recycle(),
		// because the TypedArray may not be used after that call.
		Drawable d_divider = typedArray.getDrawable(1);
		Drawable d_selector = typedArray.getDrawable(0);
		typedArray.recycle();
		
		this.setDivider(d_divider);
		// The same drawable is used between groups and between children, so both kinds of row look
		// the same.
		this.setChildDivider(d_divider);
		
		// Disable scroll bar
		this.setVerticalScrollBarEnabled(false);
		
		// Disable group indicator
		this.setGroupIndicator(null);
		
		// Set list view selector for clicking
		this.setSelector(d_selector);
		
		// Disable over scroll (API level 9)
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	
	/**
	 * Begin to update menu items.
	 */
	public final void beginUpdate()
	{
		// Calls nest; while the counter is above zero, notifyItemsChanged() and
		// notifyItemsInvalidated() return without doing anything, so many changes collapse into
		// one refresh.
		this.m_UpdateCounter++;
	}
	
	/**
	 * End to update menu items.
	 */
	public final void endUpdate()
	{
		// An unmatched endUpdate() leaves the counter at zero and triggers no refresh. Only the
		// outermost endUpdate() reaches zero, and that is the call where notifyItemsChanged() does
		// its work.
		if(this.m_UpdateCounter > 0)
		{
			this.m_UpdateCounter--;
			this.notifyItemsChanged();
		}
	}
	
	
	/**
	 * Collapse all menu items.
	 */
	public void collapseAllItems()
	{
		// Collapse all groups
		for(int i=this.m_VisibleItems.size()-1 ; i>=0 ; i--)
			this.collapseGroup(i);
		
		// Clear current expanded item
		this.m_CurrentExpandedItem = null;
	}
	
	/**
	 * Collapse sub-items of specified menu item.
	 * @param item Specified menu item.
	 */
	final void collapseItem(MenuItem item)
	{
		// Check item
		if(item == null || item.getMenuListView() != this || item.getVisibleItems().size() <= 0)
			return;
		
		// Check current expanded group
		if(this.m_CurrentExpandedItem != item)
			return;
		
		// Find target group
		for(int i=this.m_VisibleItems.size()-1 ; i>=0 ; i--)
		{
			// Find the index
			if(this.m_VisibleItems.get(i) == item)
			{
				// Collapse group
				this.collapseGroup(i);
				// The expanded item is cleared only when it was found among the visible groups. If
				// it was not found, m_CurrentExpandedItem keeps pointing at an item that is not
				// visible.
				this.m_CurrentExpandedItem = null;
				break;
			}
		}
	}
	
	/**
	 * Expand sub-items of specified menu item.
	 * @param item Specified menu item.
	 */
	final void expandItem(MenuItem item)
	{
		// Check item
		if(item == null || item.getMenuListView() != this || item.getVisibleItems().size() <= 0)
			return;
		
		// Check expanded item
		if(this.m_CurrentExpandedItem == item)
			return;
		
		// Check and collapse other items
		int pos_group = -1;
		MenuItem currentItem;
		// This single pass does two jobs: it collapses the group that was expanded before and
		// records where the new item sits. Only one group is open at any time.
		for(int i=this.m_VisibleItems.size()-1 ; i>=0 ; i--)
		{
			// Get item
			currentItem = this.m_VisibleItems.get(i);
			
			// Find out expanded group
			if(currentItem == this.m_CurrentExpandedItem)
			{
				// Collapse current group
				this.collapseGroup(i);
			}
			else if(currentItem == item)
			{
				// Record new expanded group index
				pos_group = i;
			}
		}
		
		// Expand new item
		if(pos_group >= 0)
		{
			// Expand new item
			this.m_CurrentExpandedItem = item;
			// m_CurrentExpandedItem is set before expandGroup(), so any callback fired during the
			// expand already sees the new item.
			this.expandGroup(pos_group);
			this.setSelectedGroup(pos_group);
		}
		else
		{
			// Clear current expanded item
			this.m_CurrentExpandedItem = null;
		}
	}
	
	/**
	 * Get current expanded menu item.
	 * @return Current expanded menu item. Null if no item has been expanded.
	 */
	final MenuItem getExpandedItem()
	{
		return this.m_CurrentExpandedItem;
	}
	
	/**
	 * Get menu items which are set for this menu list view.
	 * <br>This method will always return same array which is set via {@link #setItems(MenuItem[])} and {@link #setItems(List)}.
	 * @return Top level menu items.
	 * It will return null if no any top level menu item is set for this menu list view.
	 */
	public final MenuItem[] getItems()
	{
		return this.m_Items;
	}
	
	/**
	 * Get visible menu items.
	 * @return All top level visible menu items. It will never return null.
	 */
	List<MenuItem> getVisibleItems()
	{
		return this.m_VisibleItems;
	}
	
	
	/**
	 * Called when user clicks on menu item content.
	 * @param item The menu item.
	 */
	final void notifyItemContentClicked(MenuItem item)
	{
		// Redirect to event listener
		if(this.m_OnMenuItemContentClickedListener != null)
			this.m_OnMenuItemContentClickedListener.onContentClicked(this, item, item.getId());
	}
	
	/**
	 * Notify that menu items has been changed.
	 */
	final void notifyItemsChanged()
	{
		// Check state
		if(this.m_UpdateCounter != 0)
			return;
		
		// Check visible items
		this.updateVisibleItems(true);
		
		// Check expanded item
		if(this.m_CurrentExpandedItem != null)
		{
			// Check specified item
			if(this.m_CurrentExpandedItem.m_MenuListView != this || !this.m_CurrentExpandedItem.isVisible())
				this.m_CurrentExpandedItem = null;
			
			// Update items
			MenuItem item;
			// Every visible group is made to match m_CurrentExpandedItem again, because
			// updateVisibleItems() may have moved groups to new indices. If the item was cleared
			// just above, every group is collapsed.
			for(int i=this.m_VisibleItems.size()-1 ; i>=0 ; i--)
			{
				// Get item
				item = this.m_VisibleItems.get(i);
				
				// Check item
				if(item == this.m_CurrentExpandedItem)
					this.expandGroup(i);
				else
					this.collapseGroup(i);
			}
		}
		
		// Notify data set changed
		this.m_Adapter.checkMenuItemTypes();
		// checkMenuItemTypes() runs before notifyDataSetChanged(), so the list rebuilds its rows
		// with view types that are already up to date.
		this.m_Adapter.notifyDataSetChanged();
	}
	
	/**
	 * Notify that menu items has been invalidated.
	 */
	final void notifyItemsInvalidated()
	{
		// Check state
		if(this.m_UpdateCounter != 0)
			return;
		
		// Notify data set changed
		this.m_Adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Called when a menu item has been clicked.
	 * @param parent Source.
	 * @param v Source view.
	 * @param groupPosition The mapping (group) position in {@link #getVisibleItems()} .
	 * @param childPosition The sub-item position in {@link MenuItem#getVisibleItems()} of group menu item.
	 * @param id Not use.
	 * @return True to consume the click.
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// Check state
		if(this.m_IsDoingClicked)
		{
			LOG.W("MenuListView", "onChildClick() - Doing child click, skip");
			return true;
		}
		
		// Handle click
		this.m_IsDoingClicked = true;
		// m_IsDoingClicked blocks a click from being handled inside another click, for example
		// when a listener causes a second click. The finally block resets it even if the handler
		// throws.
		try
		{
			// Notify child click
			MenuItem childItem = this.m_VisibleItems.get(groupPosition).getVisibleItems().get(childPosition);
			// If the child returns true from onClicked(), it has handled the click itself and the
			// generic listener is not called.
			if(childItem.onClicked())
				return true;
			
			// Redirect to event
			this.onMenuItemClicked(childItem, childPosition, childItem.getId());
			return true;
		}
		finally
		{
			this.m_IsDoingClicked = false;
		}
	}
	
	/**
	 * Called when a menu item has been clicked.
	 * @param parent Source.
	 * @param view Source view.
	 * @param position The mapping (group) position in {@link #getVisibleItems()}.
	 * @param id Not use.
	 * @return True to consume the click.
	 */
	public boolean onGroupClick(ExpandableListView parent, View view, final int position, long id)
	{
		// Check state
		if(this.m_IsDoingClicked)
		{
			LOG.W("MenuListView", "onGroupClick() - Doing group click, skip");
			return true;
		}
		
		// Handle click
		this.m_IsDoingClicked = true;
		try
		{
			// Get menu item
			MenuItem menuItem = this.m_VisibleItems.get(position);
			// A group that cannot be selected still consumes the click, so the default expand
			// behaviour of the list never runs for it.
			if(!menuItem.isSelectable())
				return true;
			
			// Notify group click
			if(menuItem.onClicked())
				return true;
			
			// Fold/Unfold sub-item
			if(menuItem.getVisibleItems().size() > 0)
			{
				// Check expanded item
				if(this.m_CurrentExpandedItem != menuItem)
				{
					// Collapse previous expanded item
					if(this.m_CurrentExpandedItem != null)
					{
						for(int i=this.m_VisibleItems.size()-1 ; i>=0 ; i--)
						{
							if(this.m_VisibleItems.get(i) == this.m_CurrentExpandedItem)
							{
								this.collapseGroup(i);
								break;
							}
						}
					}
					
					// Expand new item
					this.m_CurrentExpandedItem = menuItem;
					this.expandGroup(position);
					// setSelectedGroup() scrolls the list so the group that was just expanded can
					// be seen.
					this.setSelectedGroup(position);
				}
				else
				{
					// Collapse new item
					this.m_CurrentExpandedItem = null;
					this.collapseGroup(position);
				}
			}
			
			// Redirect to event
			this.onMenuItemClicked(menuItem, position, menuItem.getId());
			return true;
		}
		finally
		{
			this.m_IsDoingClicked = false;
		}
	}
	
	/**
	 * Called when a menu item has been clicked.
	 * @param item The menu item.
	 * @param itemIndex The index of the menu item.
	 * @param menuItemId The id for menu item.
	 */
	protected void onMenuItemClicked(MenuItem item, int itemIndex, int menuItemId)
	{
		// Redirect to event listener
		if(this.m_OnMenuItemClickedListener != null)
			this.m_OnMenuItemClickedListener.onItemClicked(this, item, itemIndex, menuItemId);
	}
	
	
	/**
	 * Set top level menu items.
	 * @param items The list of top level menu items.
	 */
	public void setItems(List<MenuItem> items)
	{
		// A null list clears the old items completely.
		if(items != null)
		{
			// The list is copied into a new array, so later changes to the caller's list are not
			// seen. getItems() returns this copy.
			MenuItem[] menuItems = new MenuItem[items.size()];
			items.toArray(menuItems);
			this.setItems(menuItems);
		}
		else
			this.setItems((MenuItem[])null);
	}
	
	/**
	 * Set top level menu items.
	 * @param items The array of top level menu items.
	 */
	public void setItems(MenuItem[] items)
	{
		// Clear old items
		if(this.m_Items != null)
		{
			// Unset old menu items
			for(int i=this.m_Items.length-1 ; i>=0 ; i--)
				this.m_Items[i].setMenuListView(null);
		}
		
		// Set new items
		this.m_Items = items;
		if(items != null)
		{
			// Set menu ListView
			for(int i=items.length-1 ; i>=0 ; i--)
				items[i].setMenuListView(this);
		}
		
		// Notify item changed
		this.notifyItemsChanged();
	}
	
	/**
	 * Set listener to be called when a menu item is clicked.
	 * @param listener The listener to be called.
	 */
	public final void setOnMenuItemClickedListener(MenuItemClickedListener listener)
	{
		this.m_OnMenuItemClickedListener = listener;
	}
	
	/**
	 * Set listener to be called when a menu item content is clicked.
	 * @param listener The listener to be called.
	 */
	public final void setOnMenuItemContentClickedListener(MenuItemContentClickedListener listener)
	{
		this.m_OnMenuItemContentClickedListener = listener;
	}
	
	/**
	 * Update contents of current visible items.
	 */
	public void updateItemContents()
	{
		// Update content of visible items
		this.beginUpdate();
		// Each item's updateContent() may call for a refresh. The begin/end pair merges all of
		// those into one refresh at the end.
		for(int i=this.m_VisibleItems.size()-1 ; i>=0 ; i--)
			this.m_VisibleItems.get(i).updateContent();
		this.endUpdate();
	}
	
	
	/**
	 * Update visible items.
	 * @param parentVisible Whether parent menu is visible or not.
	 */
	final void updateVisibleItems(boolean parentVisible)
	{
		// Check array
		this.m_VisibleItems.clear();
		if(this.m_Items == null)
			return;
		
		// Update visible items
		MenuItem item;
		// Visible items are kept in the same order as m_Items. Group positions reported by the
		// list view index into this order.
		for(int i=0 ; i<this.m_Items.length ; i++)
		{
			// Get item
			item = this.m_Items[i];
			
			// Check visible state
			if(item.isVisible())
			{
				// Add item
				this.m_VisibleItems.add(item);
				
				// Update sub-items
				if(parentVisible)
					item.updateVisibleItems(parentVisible);
			}
		}
	}
	
	
	/**
	 * The adapter used by expandable list view.
	 */
	private final MenuAdapter m_Adapter;
	/**
	 * The OnItemClickedListener instance.
	 */
	private MenuItemClickedListener m_OnMenuItemClickedListener;
	/**
	 * The OnItemContentClickedListener instance.
	 */
	private MenuItemContentClickedListener m_OnMenuItemContentClickedListener;
	
	/**
	 * Current expanded menu item.
	 */
	private MenuItem m_CurrentExpandedItem;
	/**
	 * Whether is doing any click action or not.
	 */
	private boolean m_IsDoingClicked;
	
	/**
	 * The array of menu items.
	 */
	MenuItem[] m_Items;
	/**
	 * Array of visible menu items.
	 */
	private final ArrayList<MenuItem> m_VisibleItems = new ArrayList<MenuItem>();
	/**
	 * The counter for begin/end update.
	 */
	private int m_UpdateCounter;
}
