/*
 * Handles the OK button, which the introduction dialog has only when no external storage exists.
 * It records the introduction as done in settings and closes the dialog.
 */
package com.htc.camera.rawphoto;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener {

    final RawPhotoUI owner;

    PositiveButtonListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        owner.setIntroSuccessPref(true);
        owner.hideIntroductionDialog();
    }

}
