/*
 * Shows a PopupIconMenu of icon items anchored to this main-bar item's icon view. It closes the
 * menu when the activity deactivates, starts pausing, or the main bar collapses, and also after a
 * timeout. Touches, item changes and rotation restart that timeout. Subclasses pass items to
 * showPopupMenu and handle choices in onMenuItemClicked. The menu field and the auto-close
 * runnable are shared by every popup this item opens. The scroll position saved when a menu closes
 * is restored on the next open.
 */
package com.htc.camera.mainbar;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.htc.camera.HTCCamera;
import com.htc.camera.HandlerUtils;
import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.menu.PopupIconMenu;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;

import java.util.List;

/**
 * The class is created for calling API of PopupIconMenu easily.
 */
public abstract class PopupIconMenuMainBarItem extends MainBarItem {

    /**
     * Returns the popup that is currently open, or null after any of the close paths below has
     * cleared it.
     */
    public PopupIconMenu getM_PopupMenu() {
        return m_PopupMenu;
    }

    /**
     * One listener shared by every popup this item opens.
     */
    private PopupIconMenu.PopupIconMenuClosedListener onPopupIconMenuClosedListener;


    /**
     * Popup menu longer for this time, will close it automatically.
     */
    private long m_PopUpMenuTimeout;

    /**
     * Passes a timeout of 0, which the other constructor turns into the 5000 ms default.
     */
    protected PopupIconMenuMainBarItem(ExpandableMenuUI menuUI, int id) {
        this(menuUI, id,0);
    }
    protected PopupIconMenuMainBarItem(ExpandableMenuUI menuUI, int id, long PopupMenuTimeout) {
        super(menuUI, id);
        // Zero selects 5000 ms; any other value is later handed unchanged to postDelayed.
        if(0 ==PopupMenuTimeout) {
            m_PopUpMenuTimeout = 5000L;
        } else {
            m_PopUpMenuTimeout = PopupMenuTimeout;
        }
        //for a11y
        accessibilityManager = (AccessibilityManager) cameraActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);

        {
            onPopupIconMenuClosedListener = new PopupIconMenu.PopupIconMenuClosedListener() {

                @Override
                public void onPopupIconMenuClosed(PopupIconMenu menu) {
                    // Reads the scroll position before clearing the field, because the field is
                    // null afterwards.
                    m_LastScrollPosition = m_PopupMenu.getCurrentScrollPosition();
                    m_PopupMenu = null;
                }
            };
        }

        {
            EventHandler<EventArgs> handler = new EventHandler<EventArgs>() {
                @Override
                public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs data) {
                    closePopupMenu();
                }
            };
            // Deactivation always closes the menu; closePopupMenu does nothing when no menu is
            // open.
            cameraActivity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, handler);
        }

        // Close popup menu when activity is pausing.
        {
            PropertyChangedListener<Boolean> handler = new PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
                    // Only the change to pausing (true) closes the menu; resuming leaves it alone.
                    if (args.newValue) {
                        closePopupMenu();
                    }
                }
            };
            cameraActivity.isActivityPausing.addChangedCallback(handler);
        }

        // Close popup menu when main bar is collapsed.
        {
            PropertyChangedListener<Boolean> handler = new PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
                    // Only a collapse (false) closes the menu; expanding does not reopen it.
                    if (!args.newValue) {
                        closePopupMenu();
                    }
                }
            };
            menuUI.isMenuExpanded.addChangedCallback(handler);
        }
    }

    /**
     * Does nothing when no menu is open. Otherwise it also removes the pending timeout runnable so
     * an old deadline cannot fire later.
     */
    protected final void closePopupMenu() {
        if (m_PopupMenu != null) {
            m_PopupMenu.close();
            m_PopupMenu = null;
            if (m_ClosePopupMenuRunnable != null) {
                HandlerUtils.removeCallback(cameraActivity.getMainHandler(), m_ClosePopupMenuRunnable);
            }
        }
    }

    protected abstract void onMenuItemClicked(IconMenu sender, IconMenuItem clickedItem, IconMenuItem selectedItem, int clickedItemIndex);

    protected void onPreviewMenuItemClicked(IconMenu sender, IconMenuItem clickedItem, IconMenuItem selectedItem, int clickedItemIndex){
    }

    /**
     * A null or empty list is only logged. Otherwise any open menu is closed first, so this item
     * has at most one popup at a time.
     */
    protected final void showPopupMenu(List<IconMenuItem> items) {
        if (items != null && !items.isEmpty()) {
            closePopupMenu();

            m_PopupMenu = new PopupIconMenu(cameraActivity, this.getIconViewContainer());
            m_PopupMenu.setOnIconMenuClickListener(new IconMenu.OnItemClickListener() {
                @Override
                public void onItemClick(IconMenu sender, IconMenuItem clickedItem, IconMenuItem selectedItem, int clickedItemIndex) {
                    // The preview hook runs for every click. Clicking the already-selected item
                    // closes the menu. Clicking another item keeps the menu open, restarts the
                    // timer and forwards the click to the subclass.
                    onPreviewMenuItemClicked(sender,clickedItem,selectedItem,clickedItemIndex);
                    if (clickedItem == selectedItem) {
                        closePopupMenu();
                    } else {
                        restartPopupMenuTimer();
                        PopupIconMenuMainBarItem.this.onMenuItemClicked(sender, clickedItem, selectedItem, clickedItemIndex);
                    }
                }
            });
            
            // Created once and reused by later popups. It returns false so the touch still reaches
            // the menu's own handling.
            if (m_PopupIconMenuTouchListener == null) {
                m_PopupIconMenuTouchListener = new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        restartPopupMenuTimer();
                        return false;
                    }
                    
                };
            }
            m_PopupMenu.setOnTouchListener(m_PopupIconMenuTouchListener);

            m_PopupMenu.setOnPopupIconMenuClosedListener(onPopupIconMenuClosedListener);
            m_PopupMenu.setIconMenuItems(items);
            // Rotation and scroll position are set before open() so the menu first appears already
            // rotated and scrolled.
            m_PopupMenu.setItemRotation(cameraActivity.rotation.getValue());
            m_PopupMenu.setInitScrollPosition(m_LastScrollPosition);
            m_PopupMenu.open();
            if(onPopupIconMenuOpenedListener != null){
                onPopupIconMenuOpenedListener.onPopupIconMenuOpened(m_PopupMenu);
            }
            // Armed after the field is assigned, since restartPopupMenuTimer returns early while
            // m_PopupMenu is null.
            restartPopupMenuTimer();
        } else {
            LOG.V(TAG, "ShowPopupMenu() - items is empty, skip process");
        }
    }

    /**
     * Optional hook, called with each new menu right after it opens.
     */
    protected PopupIconMenu.PopupIconMenuOpenedListener onPopupIconMenuOpenedListener;

    protected void setPopupIconMenuOpenedListener(PopupIconMenu.PopupIconMenuOpenedListener onPopupIconMenuOpenedListener) {
        this.onPopupIconMenuOpenedListener = onPopupIconMenuOpenedListener;
    }

    @Override
    protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation) {
        // Rotates an open menu's items, then pushes back its timeout. The timer restart does
        // nothing when no menu is open.
        if (m_PopupMenu != null) {
            m_PopupMenu.setItemRotation(newRotation);
        }
        restartPopupMenuTimer();
    }

    PopupIconMenu m_PopupMenu = null;
    
    private Runnable m_ClosePopupMenuRunnable;

    /**
     * Written only by the closed listener, and passed to each new popup as its initial scroll
     * position.
     */
    int m_LastScrollPosition; // default is 0;
    
    /**
     * Nothing is scheduled when no menu is open, when touch exploration is on, or when the main
     * handler is null. In those cases the menu stays until another close path runs. The runnable
     * is created once. Each later call removes the pending post before posting again, so only the
     * newest deadline counts. Example: with 5000 ms, a menu opened at 0 s and touched at 3 s
     * closes at 8 s.
     */
    protected void restartPopupMenuTimer() {

        //for a11y, can't auto dismiss
        if (m_PopupMenu == null || accessibilityManager.isTouchExplorationEnabled()) {
            return;
        }

        Handler handler = cameraActivity.getMainHandler();
        if (handler != null) {
            if (m_ClosePopupMenuRunnable == null) {
                m_ClosePopupMenuRunnable = new Runnable() {
                    @Override
                    public void run() {
                        closePopupMenu();
                    }
                };
            } else {
                handler.removeCallbacks(m_ClosePopupMenuRunnable);
            }

            handler.postDelayed(m_ClosePopupMenuRunnable, m_PopUpMenuTimeout);
        }
    }

    private View.OnTouchListener m_PopupIconMenuTouchListener;

    /**
     * Set in the constructor and read only to check whether touch exploration is enabled.
     */
    private AccessibilityManager accessibilityManager;
}
