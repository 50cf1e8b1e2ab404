/*
 * Returns divider type 0 for list positions 0 and 1 and type 1 for every later position.
 */
package com.htc.camera.rawphoto;

import com.htc.lib1.cc.widget.m;

class DividerController implements m {

    final RawPhotoUI owner;

    DividerController(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public int getDividerType(int position) {
        return position == 0 || position == 1 ? 0 : 1;
    }

}
