package com.htc.camera.mainbar;

import com.htc.camera.menu.PopupIconMenu;

/**
 * Keeps only one popup icon menu open at a time: when one opens, every other popup menu item in
 * the main bar is closed.
 */
class ExpandableMenuUI$1 implements PopupIconMenu.PopupIconMenuOpenedListener {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$1(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onPopupIconMenuOpened(final PopupIconMenu popupIconMenu) {
        if (this.this$0.m_MainBarItems != null) {
            for (int i = 0; i < this.this$0.m_MainBarItems.size(); i++) {
                MainBarItem item = this.this$0.m_MainBarItems.get(i);
                // Skips null entries, non-popup items and the menu that just opened, which is
                // compared with equals rather than identity.
                if ((item != null) && ((item instanceof PopupIconMenuMainBarItem)) && (!popupIconMenu.equals(((PopupIconMenuMainBarItem) item).getM_PopupMenu()))) {
                    ((PopupIconMenuMainBarItem) item).closePopupMenu();
                }
            }
        }
    }
}
