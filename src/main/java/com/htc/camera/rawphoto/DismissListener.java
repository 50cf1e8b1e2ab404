/*
 * Forgets the owner's introduction dialog handle on any kind of dismissal, so a later
 * hideIntroductionDialog does not hide it again.
 */
package com.htc.camera.rawphoto;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final RawPhotoUI owner;

    DismissListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        owner.m_IntroDialogHandle = null;
    }

}
