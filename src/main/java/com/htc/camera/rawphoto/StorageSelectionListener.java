/*
 * Handles taps in the introduction dialog's storage list, where ids 1001 and 1002 mark the phone
 * storage and SD card rows. It treats them as a radio group: a tap on either unchecks every item
 * and checks the tapped one. It then switches the storage manager to the matching internal or
 * external storage and closes the dialog.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.io.IStorage;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.menu.MenuItem;
import com.htc.camera.menu.MenuListView;

class StorageSelectionListener implements MenuListView.MenuItemClickedListener {

    final RawPhotoUI owner;

    StorageSelectionListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClicked(final MenuListView parent, final MenuItem item,
            final int position, final int id) {
        // Taps on rows with other ids leave all check states untouched.
        if (id == 1001 || id == 1002) {
            final MenuItem[] menuItems = parent.getItems();

            for (MenuItem menuItem : menuItems) {
                menuItem.setChecked(false);
            }
        }

        switch (id) {
        case 1001:
        case 1002:
            item.setChecked(true);

            IStorage storage;

            if (id == 1001) {
                storage = StorageUtils.findStorageByType(owner.m_StorageManager, StorageType.INTERNAL);
            } else {
                storage = StorageUtils.findStorageByType(owner.m_StorageManager, StorageType.EXTERNAL);
            }

            // If the chosen storage cannot be found, nothing is switched and the introduction is
            // not marked done, but the dialog still closes below.
            if (storage != null) {
                owner.m_StorageManager.setStorage(storage, 0);
                owner.setIntroSuccessPref(true);
            }
            owner.hideIntroductionDialog();
            break;
        default:
            break;
        }
    }

}
