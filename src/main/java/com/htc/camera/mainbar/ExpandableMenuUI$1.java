/*
 * Closes the popup menu of every other popup-icon main bar item when a popup icon menu opens,
 * leaving the newly opened menu alone.
 */
package com.htc.camera.mainbar;

import com.htc.camera.menu.PopupIconMenu;

class ExpandableMenuUI$1 implements PopupIconMenu.PopupIconMenuOpenedListener {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$1(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPopupIconMenuOpened(final PopupIconMenu popupIconMenu) {
        if (this.expandableMenuUI.m_MainBarItems != null) {
            for (int i = 0; i < this.expandableMenuUI.m_MainBarItems.size(); i++) {
                MainBarItem item = this.expandableMenuUI.m_MainBarItems.get(i);
                // Null entries and items of other types are skipped, and the item whose menu
                // equals the one just opened is left open.
                if ((item != null) && ((item instanceof PopupIconMenuMainBarItem)) && (!popupIconMenu.equals(((PopupIconMenuMainBarItem) item).getM_PopupMenu()))) {
                    ((PopupIconMenuMainBarItem) item).closePopupMenu();
                }
            }
        }
    }
}
