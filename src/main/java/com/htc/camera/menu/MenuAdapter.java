/*
 * Adapts a MenuListView's item tree to an expandable list: groups are the list's visible top-level
 * items and children are each group's visible sub-items, so every position counts visible items
 * only. Each row's view comes from the item itself, with type 1 passed for groups and 2 for
 * children. Custom-view item classes are registered in a list whose index gives their view type,
 * so the list recycles rows only between items of the same class.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

class MenuAdapter extends BaseExpandableListAdapter {
	/**
	 * A class's position plus one is its view type; type 0 is the shared default layout.
	 */
	private final ArrayList<Class<? extends MenuItem>> m_CustomMenuItemTypes = new ArrayList<Class<? extends MenuItem>>();
	private final Context m_Context;
	private final LayoutInflater m_LayoutInflater;
	private final MenuListView m_Owner;

	MenuAdapter(MenuListView owner) {
		m_Context = owner.getContext();
		m_LayoutInflater = LayoutInflater.from(m_Context);
		m_Owner = owner;
	}

	/**
	 * Must run before views are requested for new custom classes, or those classes fall back to
	 * type 0.
	 */
	public void checkMenuItemTypes() {
		MenuItem[] items = m_Owner.getItems();
		if (items != null && items.length > 0) {
			checkMenuItemTypes(items);
		}
	}

	/**
	 * Walks the whole tree through getItems, hidden items included, and returns true if any class
	 * was newly added; each level is scanned last to first, which sets the registration order.
	 */
	private boolean checkMenuItemTypes(MenuItem[] items) {
		boolean result = false;
		for (int i = items.length - 1; i >= 0; --i) {
			MenuItem item = items[i];
			if (item != null) {
				if (item.isCustomView()) {
					boolean found = false;
					Class<? extends MenuItem> type = item.getClass();
					for (int j = 0, count = m_CustomMenuItemTypes.size(); j < count; ++j) {
						if (m_CustomMenuItemTypes.get(j).equals(type)) {
							found = true;
							break;
						}
					}
					if (!found) {
						m_CustomMenuItemTypes.add(type);
						result = true;
					}
				}
				MenuItem[] subItems = item.getItems();
				if (subItems != null && checkMenuItemTypes(subItems)) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public MenuItem getChild(int groupPosition, int childPosition) {
		return m_Owner.getVisibleItems().get(groupPosition).getVisibleItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return (long) getChild(groupPosition, childPosition).hashCode();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getChild(groupPosition, childPosition).getView(m_Context, m_LayoutInflater, 2, convertView);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return m_Owner.getVisibleItems().get(groupPosition).getVisibleItems().size();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int result = 0;
		MenuItem item = getChild(groupPosition, childPosition);
		if (item.isCustomView()) {
			Class<? extends MenuItem> type = item.getClass();
			int i = 0;
			for (int count = m_CustomMenuItemTypes.size(); i < count; ++i) {
				if (m_CustomMenuItemTypes.get(i).equals(type)) {
					result = i + 1;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public int getChildTypeCount() {
		// Types run from 0 to the registered count, so 32 slots leave room for at most 31 custom
		// classes.
		return 32;
	}

	@Override
	public MenuItem getGroup(int groupPosition) {
		return m_Owner.getVisibleItems().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return m_Owner.getVisibleItems().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the item's hashCode, not its position.
		return (long) getGroup(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getGroup(groupPosition).getView(m_Context, m_LayoutInflater, 1, convertView);
	}

	@Override
	public int getGroupType(int groupPosition) {
		int result = 0;
		MenuItem item = getGroup(groupPosition);
		if (item.isCustomView()) {
			Class<? extends MenuItem> type = item.getClass();
			int i = 0;
			for (int count = m_CustomMenuItemTypes.size(); i < count; ++i) {
				if (m_CustomMenuItemTypes.get(i).equals(type)) {
					result = i + 1;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public int getGroupTypeCount() {
		return 32;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// An item is selectable only when its own flag is set and it is enabled.
		return getChild(groupPosition, childPosition).isSelectable();
	}
}
