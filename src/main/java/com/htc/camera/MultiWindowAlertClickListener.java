package com.htc.camera;

import android.content.DialogInterface;

/**
 * An implementation of {@link DialogInterface.OnClickListener}. It finishes the camera.
 */
class MultiWindowAlertClickListener implements DialogInterface.OnClickListener {


    /**
     * Constructor for class MultiWindowAlertClickListener
     *
     * @param camera the instance of HTCCamera.
     */
MultiWindowAlertClickListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finishes before logging; the dismiss and cancel listeners also call finish for the same
        // dialog.
        this.camera.finish();
        LOG.V("TAG", "m_MultiuWindowAlertDialog positiveListener");
    }

    private final HTCCamera camera;
}
