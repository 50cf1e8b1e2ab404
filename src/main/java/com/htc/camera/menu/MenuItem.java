/*
 * Base menu row holding title, summary, check and selection state, an optional array of child
 * items and a cached list of the children that are visible. Children are attached with setItems,
 * which sets their parent and shares this row's MenuListView down the tree. State changes are
 * reported to that list view, and each report does nothing while no list view is attached. The
 * visible list is rebuilt by updateVisibleItems, which a child triggers on its parent when its
 * visibility changes; updateContent and the adapter read only that list. Views are built by
 * getViewOverride, by default from a recycled layout tagged with an ItemViewInfo.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.camera.HTCCamera;
import com.htc.camera.widget.ItemBase;
import com.htc.lib1.cc.widget.HtcIndicatorButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;
import com.htc.lib1.useragree.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItem extends ItemBase {
	/**
	 * Either an Integer resource id or a Drawable; anything else falls back to the per-type
	 * default in setBackgroundForView.
	 */
	private Object m_Background;
	private boolean m_IsChecked;
	private boolean m_IsGlobal;
	private boolean m_IsSelectable = true;
	private MenuItem[] m_Items;
	MenuListView m_MenuListView;
	private MenuItem m_Parent;
	private final ArrayList<MenuItem> m_VisibleItems = new ArrayList<>();
	/**
	 * An Integer resource id or a String, or any other object shown through toString; a
	 * non-positive id or an empty string hides the summary line.
	 */
	private Object m_Summary;

	/**
	 * Cached view lookups stored as the row view's tag, so a recycled view skips findViewById.
	 */
	protected static class ItemViewInfo {
		public HtcIndicatorButton expandButton;
		public HtcRadioButton leftRadioButton;
		public HtcListItem2LineText textViews;
	}

	public MenuItem(HTCCamera context) {
		super(context);
	}

	public MenuItem(HTCCamera context, int titleRes, int summaryRes, int id) {
		super(context);
		setId(id);
		setTitle(titleRes);
		m_Summary = summaryRes;
	}

	public MenuItem(HTCCamera context, String title, int summaryRes) {
		super(context);
		setTitle(title);
		m_Summary = summaryRes;
	}

	/**
	 * A row with a title only: summary 0 keeps the secondary line hidden, and id 0 is passed on.
	 */
	public MenuItem(HTCCamera context, int titleRes, int summaryRes) {
		this(context, titleRes, summaryRes, 0);
	}

	public final void collapse() {
		if (m_MenuListView != null) {
			m_MenuListView.collapseItem(this);
		}
	}

	public final void expand() {
		if (m_MenuListView != null) {
			m_MenuListView.expandItem(this);
		}
	}

	public final MenuItem[] getItems() {
		return m_Items;
	}

	public final MenuItem getParent() {
		return m_Parent;
	}

	public final Object getSummary() {
		return m_Summary;
	}

	protected final View getView(LayoutInflater inflater, View convertView) {
		View view = convertView;
		ItemViewInfo layoutInfo = null;
		// A recycled view without an ItemViewInfo tag came from another layout and is discarded
		// rather than reused.
		if (convertView != null) {
			Object tag = convertView.getTag();
			if (tag instanceof ItemViewInfo) {
				layoutInfo = (ItemViewInfo) tag;
			} else {
				view = null;
			}
		}
		if (view == null) {
			view = inflater.inflate(2130968590, null);
			layoutInfo = new ItemViewInfo();
			
			HtcListItem item = (HtcListItem) view.findViewById(R.id.list_item);
			item.setLastComponentAlign(true);
	
			layoutInfo.leftRadioButton = (HtcRadioButton) view.findViewById(R.id.list_item_button);
			layoutInfo.textViews = (HtcListItem2LineText) view.findViewById(R.id.list_item_text);
			layoutInfo.expandButton = (HtcIndicatorButton) view.findViewById(R.id.htc_expandable_indicator);
			
			view.setTag(layoutInfo);
		}
		// Text styles are reapplied on every call, recycled views included.
		layoutInfo.textViews.setPrimaryTextStyle(R.style.list_primary_m);
		layoutInfo	.textViews.setSecondaryTextStyle(R.style.list_secondary_m);
		return view;
	}

	final View getView(Context context, LayoutInflater inflater, int type, View convertView) {
		return getViewOverride(context, inflater, type, convertView);
	}

	private View getViewDefault(Context context, LayoutInflater inflater, int type, View convertView) {
		View view = getView(inflater, convertView);
		ItemViewInfo layoutInfo = (ItemViewInfo) view.getTag();
		if (layoutInfo.leftRadioButton != null) {
			layoutInfo.leftRadioButton.setVisibility(View.GONE);
			layoutInfo.leftRadioButton.setClickable(false);
		}
		setBackgroundForView(view, type);
		setText(layoutInfo.textViews, getTitle(), m_Summary);
		setEnabled(view, isEnabled());
		if (!isSingleLine()) {
			layoutInfo.textViews.setSecondaryTextSingleLine(false);
		}
		// The expand indicator appears only when there are visible children, and it is dimmed to
		// 0.3 alpha while the row is disabled.
		if (m_VisibleItems.size() == 0) {
			if (layoutInfo.expandButton != null) layoutInfo.expandButton.setVisibility(View.GONE);
		} else {
			if (layoutInfo.expandButton != null) {
				layoutInfo.expandButton.setVisibility(View.VISIBLE);
				if (isEnabled()) {
					layoutInfo.expandButton.setAlpha(1.0f);
				} else {
					layoutInfo.expandButton.setAlpha(0.3f);
				}
			}
		}
		return view;
	}

	protected View getViewOverride(Context context, LayoutInflater inflater, int type, View convertView) {
		return getViewDefault(context, inflater, type, convertView);
	}

	List<MenuItem> getVisibleItems() {
		return m_VisibleItems;
	}

	public final boolean hasVisibleItems() {
		return m_VisibleItems.size() > 0;
	}

	public final boolean isChecked() {
		return m_IsChecked;
	}

	public boolean isCustomView() {
		return false;
	}

	public final boolean isExpanded() {
		// Compares by identity with the single expanded item the list view reports.
		return m_MenuListView != null && m_MenuListView.getExpandedItem() == this;
	}

	public boolean isGlobalSettings() {
		return m_IsGlobal;
	}

	public final boolean isSelectable() {
		return m_IsSelectable && isEnabled();
	}

	protected final void notifyItemContentClicked() {
		if (m_MenuListView != null) {
			m_MenuListView.notifyItemContentClicked(this);
		}
	}

	protected final void notifyItemsChanged() {
		if (m_MenuListView != null) {
			m_MenuListView.notifyItemsChanged();
		}
	}

	protected final void notifyItemsInvalidated() {
		if (m_MenuListView != null) {
			m_MenuListView.notifyItemsInvalidated();
		}
	}

	protected boolean onClicked() {
		return false;
	}

	@Override
	protected void onEnabledChanged(boolean isEnabled) {
		// Hidden rows skip the redraw, since no list row shows them.
		if (isVisible()) {
			notifyItemsInvalidated();
		}
		super.onEnabledChanged(isEnabled);
	}

	@Override
	protected void onTitleResourceChanged(int titleRes) {
		notifyItemsInvalidated();
		super.onTitleResourceChanged(titleRes);
	}

	@Override
	protected void onTitleStringChanged(CharSequence pTitle) {
		notifyItemsInvalidated();
		super.onTitleStringChanged(pTitle);
	}

	@Override
	protected void onVisibilityChanged(boolean isVisible) {
		// The parent rebuilds only its own visible list, non-recursively, so the adapter's child
		// positions match. A newly shown item then refreshes its content before the list is told
		// its items changed.
		if (m_Parent != null) {
			m_Parent.updateVisibleItems(false);
		}
		if (isVisible) {
			updateContent();
		}
		notifyItemsChanged();
		super.onVisibilityChanged(isVisible);
	}

	public void setBackgroundForView(View view, int type) {
		if (m_Background instanceof Integer) {
			view.setBackgroundResource(((Integer) m_Background).intValue());
		} else if (m_Background instanceof Drawable) {
			view.setBackground((Drawable) m_Background);
		} else if (type == 2) {
			view.setBackgroundResource(2130837777);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void setChecked(boolean isChecked) {
		// Only a real change triggers a redraw, and only while the row is visible.
		if (m_IsChecked != isChecked) {
			m_IsChecked = isChecked;
			if (isVisible()) {
				notifyItemsInvalidated();
			}
		}
	}

	/**
	 * Recurses through the whole view tree because disabling a ViewGroup does not disable its
	 * children.
	 */
	protected final void setEnabled(View view, boolean isEnabled) {
		view.setEnabled(isEnabled);
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
				setEnabled(viewGroup.getChildAt(i), isEnabled);
			}
		}
	}

	public void setIsGlobalSettings(boolean value) {
		m_IsGlobal = value;
	}

	/**
	 * Propagates down the whole child tree, so attaching the root attaches every descendant;
	 * children added later get the current list view from setItems.
	 */
	final void setMenuListView(final MenuListView listView) {
		m_MenuListView = listView;
		if (m_Items != null) {
			for (int i = m_Items.length - 1; i >= 0; --i) {
				m_Items[i].setMenuListView(listView);
			}
		}
	}

	public void setSelectable(boolean isSelectable) {
		m_IsSelectable = isSelectable;
	}

	public void setItems(List<MenuItem> items) {
		if (items != null) {
			MenuItem[] array = new MenuItem[items.size()];
			items.toArray(array);
			setItems(array);
		} else {
			setItems((MenuItem[]) null);
		}
	}

	public void setItems(MenuItem[] items) {
		// Old children are detached first, so they stop reporting to the list view and no longer
		// point at this parent.
		if (m_Items != null) {
			for (int i = m_Items.length - 1; i >= 0; --i) {
				m_Items[i].setMenuListView(null);
				m_Items[i].m_Parent = null;
			}
		}
		// The array is kept as given; m_VisibleItems is not rebuilt by this method.
		m_Items = items;
		if (m_Items != null) {
			for (int i = m_Items.length - 1; i >= 0; --i) {
				m_Items[i].setMenuListView(m_MenuListView);
				m_Items[i].m_Parent = this;
			}
		}
		notifyItemsChanged();
	}

	public void setSummary(int summaryRes) {
		m_Summary = summaryRes;
		notifyItemsInvalidated();
	}

	public void setSummary(String summary) {
		m_Summary = summary;
		notifyItemsInvalidated();
	}

	/**
	 * Null, a non-positive resource id or an empty string hides the view; any other object is
	 * shown through toString.
	 */
	protected final void setText(TextView textView, Object text) {
		if (textView != null) {
			if (text == null) {
				textView.setVisibility(View.GONE);
			} else if (text instanceof Integer) {
				int res = ((Integer) text).intValue();
				if (res > 0) {
					textView.setText(res);
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			} else if (text instanceof String) {
				String s = (String) text;
				if (s.length() > 0) {
					textView.setText(s);
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			} else {
				textView.setText(text.toString());
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected final void setText(HtcListItem2LineText textView, Object title, Object summary) {
		// The summary is applied only when a title is given; a null title hides the whole two-line
		// view and leaves the summary untouched.
		if (textView != null && isSetPrimaryTextSuccessfully(textView, title)) {
			setSecondaryText(textView, summary);
		}
	}

	private boolean isSetPrimaryTextSuccessfully(HtcListItem2LineText textView, Object title) {
		return setPrimaryText(textView, title);
	}

	private boolean setPrimaryText(HtcListItem2LineText textView, Object title) {
		boolean isSuccessful = false;
		if (title == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			if (title instanceof Integer) {
				int res = ((Integer) title).intValue();
				if (res > 0) {
					textView.setPrimaryText(res);
				} else {
					textView.setVisibility(View.GONE);
				}
			} else if (title instanceof String) {
				String s = (String) title;
				if (s.length() > 0) {
					textView.setPrimaryText(s);
				} else {
					textView.setVisibility(View.GONE);
				}
			} else {
				textView.setPrimaryText(title.toString());
			}
			// True for any non-null title, even one hidden for a zero id or an empty string, so
			// the summary is still set in that case.
			isSuccessful = true;
		}
		return isSuccessful;
	}

	private void setSecondaryText(HtcListItem2LineText textView, Object summary) {
		// Same rules as the title, but applied to the secondary line only, so the row keeps its
		// title when the summary is hidden.
		if (summary == null) {
			textView.setSecondaryTextVisibility(View.GONE);
		} else {
			textView.setSecondaryTextVisibility(View.VISIBLE);
			if (summary instanceof Integer) {
				int res = ((Integer) summary).intValue();
				if (res > 0) {
					textView.setSecondaryText(res);
				} else {
					textView.setSecondaryTextVisibility(View.GONE);
				}
			} else if (summary instanceof String) {
				String s = (String) summary;
				if (s.length() > 0) {
					textView.setSecondaryText(s);
				} else {
					textView.setSecondaryTextVisibility(View.GONE);
				}
			} else {
				textView.setSecondaryText(summary.toString());
			}
		}
	}

	public void updateContent() {
		// Only visible children are refreshed; hidden ones are refreshed when shown, through
		// onVisibilityChanged.
		for (int i = m_VisibleItems.size() - 1; i >= 0; --i) {
			m_VisibleItems.get(i).updateContent();
		}
	}

	final void updateVisibleItems(boolean recursively) {
		// Keeps the children's array order. With recursively set, each visible child rebuilds its
		// own list too, while hidden subtrees are left as they were.
		m_VisibleItems.clear();
		if (m_Items != null) {
			for (int i = 0; i < m_Items.length; ++i) {
				MenuItem item = m_Items[i];
				if (item.isVisible()) {
					m_VisibleItems.add(item);
					if (recursively) {
						item.updateVisibleItems(recursively);
					}
				}
			}
		}
	}

	public MenuListView getMenuListView() {
		return m_MenuListView;
	}

}
