package com.htc.camera.menu;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.FloatingHintComponent;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.ScreenResolution;
import com.htc.camera.event.EventArgs;
import com.htc.camera.input.MotionEventArgs;
import com.htc.camera.rotate.UIRotation;

import dev.htc.camerapopupcontainerlibrary.widget.CameraPopupContainer;

import java.util.List;

/**
 * A popup icon menu.
 */
public class PopupIconMenu
{
	static String TAG = "PopupIconMenu";

	/**
	 * Listener for being notified that {@link PopupIconMenu} is opened.
	 */
	public interface PopupIconMenuOpenedListener
	{
		/**
		 * Called when {@link PopupIconMenu} is opened.
		 * @param sender The source {@link PopupIconMenu}
		 */
		void onPopupIconMenuOpened(PopupIconMenu sender);
	}
	
	/**
	 * Listener for being notified that {@link PopupIconMenu} is closed.
	 */
	public interface PopupIconMenuClosedListener
	{
		/**
		 * Called when {@link PopupIconMenu} is closed.
		 * @param sender The source {@link PopupIconMenu}
		 */
		void onPopupIconMenuClosed(PopupIconMenu sender);
	}

	
	public PopupIconMenu(HTCCamera context, View owner)
	{
		this.m_Context = context;
		this.m_IconMenu = new IconMenu(context);
		this.m_IconMenu.setOnIconMenuSelectedItemChangedListener(this.m_SelectedItemChangedListener);
		this.m_IconMenu.setOnIconMenuLayoutListener(this.m_OnIconMenuLayoutListener);
		this.m_Owner = owner;		
	}

	/**
	 * Check whether is disposed or not.
	 */
	final void checkAccessibility()
	{
		// Every public entry point checks this flag first. After dispose() they throw
		// IllegalStateException.
		if(this.m_IsDispose)
		{
			LOG.E(TAG, "checkAccessibility() - Already disposed, should not use this object");
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Close current menu.
	 */
	public void close()
	{
		this.checkAccessibility();
		
		LOG.V(TAG, "close() -  Close popup menu");
		
		// Close popup bubble
		if(this.m_PopupBubble != null)
		{
			// The views are removed before dismiss(), so the icon menu is detached from the old
			// container and can be attached again.
			this.m_PopupBubble.removeAllViews();
			this.m_PopupBubble.dismiss();
			this.m_PopupBubble = null;
		}
	}
	
	/**
	 * Dispose current instance.
	 */
	final void dispose()
	{
		this.checkAccessibility();
		
		LOG.V(TAG, "dispose() -  Menu dispose");
		
		// Hide text hint
		this.hideTextHint();
		
		// Dispose menu
		this.m_SelectedItemChangedListener = null;
		this.m_OnPopupIconMenuClosedListener = null;
    	if(this.m_IconMenu != null)
    	{
    		this.m_IconMenu.dispose();
    		this.m_IconMenu = null;
    	}
    	this.m_FloatingMenuHint = null;
    	
    	//mark as Dispose.
    	this.m_IsDispose = true;
	}
	
	/**
	 * Get the current icon menu scroll position. This must be called before {@link #close()} and {@link #dispose()}.
	 */
	public int getCurrentScrollPosition() {
		this.checkAccessibility();
		
		return this.m_IconMenu.getScrollX();
	}
	
	/**
	 * Set the initial scroll position. This should be called before {@link #open()}.
	 */
	public void setInitScrollPosition(int index) {
		this.checkAccessibility();
		
		this.m_IconMenu.setInitialScrollPosition(index);
	}
	
	/**
	 * Hide text hint.
	 */
	private void hideTextHint()
	{
		this.checkAccessibility();
		
		if(this.m_FloatingMenuHint != null)
		{
			this.m_FloatingMenuHint.hideFloatingHint(null);
		}
	}
	
	/**
	 * Notify listener to handle pop-up menu closed event.
	 */
	final void notifyPopupIconMenuClosed()
	{
		this.checkAccessibility();
		
		if(this.m_OnPopupIconMenuClosedListener != null)
			this.m_OnPopupIconMenuClosedListener.onPopupIconMenuClosed(this);
	}
	
	/**
	 * open this pop-up menu.
	 */
	public void open()
	{	
		this.checkAccessibility();
		
		//initial bubble container
		if(this.m_PopupBubble == null)
		{
			this.m_PopupBubble = new CameraPopupContainer(this.m_Context);
			this.m_PopupBubble.setContentView(this.m_IconMenu);
			
			int extraDimen = this.m_Context.getResources().getDimensionPixelSize(R.dimen.pop_up_menu_offset_x);
			// The right padding includes the navigation bar height so the popup stays clear of the
			// bar.
			int rightPadding = this.m_Context.getResources().getDimensionPixelSize(R.dimen.pop_up_menu_use_window_width) + ScreenResolution.CURRENT.navigationBarHeight;
			this.m_PopupBubble.setMinPaddingLeft(extraDimen);
			this.m_PopupBubble.setMinPaddingRight(rightPadding);
			
			// Dismissing the popup disposes this object, whether the close came from close() or
			// from outside. After that the instance cannot be opened again.
			this.m_PopupBubble.setOnDismissListener(new CameraPopupContainer.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					// The closed listener must be notified before dispose(), because dispose()
					// clears it and marks the object disposed.
					PopupIconMenu.this.notifyPopupIconMenuClosed();
					PopupIconMenu.this.m_Context.notifyPopupBubbleClosed();
					PopupIconMenu.this.dispose();
				}				
			});
			
			this.m_PopupBubble.setOnOpenListener(new CameraPopupContainer.OnOpenListener()
			{	
				@Override
				public void onOpen()
				{
					PopupIconMenu.this.m_Context.notifyPopupBubbleOpened();
				}
			});
			
			this.m_PopupBubble.setOnOutsideTouchListener(new CameraPopupContainer.OnOutsideTouchListener()
			{
				@Override
				public void onOutsideTouch(View v, MotionEvent event)
				{
					PopupIconMenu.this.m_Context.popupOutsideTouchEvent.raise(this, new MotionEventArgs(event));
				}
			});
		}
		
		// Raise event to hide component before open popup menu
		this.m_Context.popupOpeningEvent.raise(this, EventArgs.empty);
		
		// Show popup
		this.m_PopupBubble.showAsDropDown(this.m_Owner);
	}
	
	/**
	 *  show text hint on the selected item. It would be called when the layout is finished.
	 */
	private IconMenu.OnIconMenuLayoutListener m_OnIconMenuLayoutListener = new IconMenu.OnIconMenuLayoutListener() 
	{
		@Override
		public void onLayout(IconMenu sender) 
		{
			// Layout may still finish after dispose(). The check prevents checkAccessibility()
			// inside showTextHint() from throwing.
			if(!PopupIconMenu.this.m_IsDispose)
				PopupIconMenu.this.showTextHint();
		}
		
	};
	
	/**
	 * Set the menu items of this PopupIconMenu
	 * @param items The list of menu items.
	 */
	public void setIconMenuItems(List<IconMenuItem> items)
	{
		this.checkAccessibility();
		
		this.m_IconMenu.setItems(items);
	}
	
	/**
	 * Set the rotation of icon menu items
	 * @param rotation The rotation of icon menu items
	 */
	public void setItemRotation(UIRotation rotation)
	{
		this.checkAccessibility();
		
		// The rotation is the difference between the screen's device orientation and the requested
		// one. For example, 90 minus 0 gives 90.
		this.m_ItemRotationInDegree = UIRotation.SCREEN_ROTATION.deviceOrientation - rotation.deviceOrientation;
        if(this.m_IconMenu != null)
        	this.m_IconMenu.setItemRotation(this.m_ItemRotationInDegree);
	}
	
	/**
	 * Set a listener that will be notified when any item from this icon menu is clicked.
	 */
	public void setOnIconMenuClickListener(IconMenu.OnItemClickListener listener)
	{
		this.checkAccessibility();
		
		if(this.m_IconMenu != null)
			this.m_IconMenu.setOnIconMenuClickListener(listener);
	}
	
	/**
	 * Set the listener to handle event of {@link PopupIconMenu} closed.
	 */
	public void setOnPopupIconMenuClosedListener(PopupIconMenuClosedListener listener)
	{
		this.checkAccessibility();
		
		this.m_OnPopupIconMenuClosedListener = listener;
	}
		
	/**
	 * Set a listener that will be notified when user touch this icon menu.
	 * @param touchListener The listener to be set.
	 */
	public void setOnTouchListener(View.OnTouchListener touchListener)
	{
		// Unlike the other setters, this one does not check whether the object is disposed.
		if(this.m_IconMenu != null)
			this.m_IconMenu.setOnTouchListener(touchListener);
	}

	private IconMenu.OnSelectedItemChangedListener m_SelectedItemChangedListener = new IconMenu.OnSelectedItemChangedListener()
	{

		@Override
		public void onSelectedItemChanged(IconMenuItem selectedItem)
		{
			// Check accessibility when item selected.
			PopupIconMenu.this.checkAccessibility();

			if (PopupIconMenu.this.m_FloatingMenuHint != null && selectedItem != null)
			{
				// Get item title
				String itemTitle = selectedItem.getTitle();
				
				// The previous hint is hidden by its handle before a new one is shown, so only one
				// hint is visible at a time.
				PopupIconMenu.this.m_FloatingMenuHint.hideFloatingHint(PopupIconMenu.this.m_FloatingHintHandle);
				PopupIconMenu.this.m_FloatingHintHandle = PopupIconMenu.this.m_FloatingMenuHint.showFloatingHint(itemTitle);
				LOG.V(TAG, "onSelectedItemChanged() - title:", itemTitle);
			}
		}
	};
	
	/**
	 * show text hint.
	 */
	final void showTextHint()
	{
		this.checkAccessibility();
		
		// Get hint component
		if(this.m_FloatingMenuHint == null)
			this.m_FloatingMenuHint = this.m_Context.getComponentManager().getComponent(FloatingHintComponent.class);
		if(this.m_FloatingMenuHint != null)
		{
			// Get anchor area
			int[] location = new int[2];
			this.m_IconMenu.getLocationOnScreen(location);
			Rect anchor = new Rect(location[0], location[1], location[0] + this.m_IconMenu.getWidth(), location[1] + this.m_IconMenu.getHeight());
			
			// Get current item when layout 
			IconMenuItem selectedItem = this.m_IconMenu.getSelectedItem();
			// The hint shown here with an anchor does not store a handle. A later call to
			// hideFloatingHint(m_FloatingHintHandle) hides only hints that were shown through the
			// selection listener.
			if(selectedItem == null)
				this.m_FloatingMenuHint.hideFloatingHint(this.m_FloatingHintHandle);
			else
				this.m_FloatingMenuHint.showFloatingHint(anchor, selectedItem.getTitle());
		}
		else
		{
			LOG.W(TAG, "open() - No IFloatingMenuHint component");
		}
	}

	
	private IconMenu m_IconMenu;
	private CameraPopupContainer m_PopupBubble;
	private View m_Owner;
	private int m_ItemRotationInDegree;
	HTCCamera m_Context;

	/**
	 * The listener for pop-up menu closed event.
	 */
	private PopupIconMenuClosedListener m_OnPopupIconMenuClosedListener;
	/**
	 * Record mark for unnecessary access while is disposed.
	 */
	boolean m_IsDispose;
	/**
	 * The Handle instance for removing hint
	 */
	Handle m_FloatingHintHandle;
	/**
	 * The FloatingMenuHint instance.
	 */
	FloatingHintComponent m_FloatingMenuHint;
}
