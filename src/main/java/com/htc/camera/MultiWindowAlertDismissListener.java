package com.htc.camera;

import android.content.DialogInterface;

/**
 * An implementation of {@link DialogInterface.OnDismissListener}. It finishes the camera.
 */
class MultiWindowAlertDismissListener implements DialogInterface.OnDismissListener {


    /**
     * Constructor for class MultiWindowAlertDismissListener
     *
     * @param camera the instance of HTCCamera.
     */
    MultiWindowAlertDismissListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismiss after a button click calls finish a second time.
        this.camera.finish();
        LOG.V("TAG", "m_MultiuWindowAlertDialog dismissListener");
    }

    private final HTCCamera camera;
}
