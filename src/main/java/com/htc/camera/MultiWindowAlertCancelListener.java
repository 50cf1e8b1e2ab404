package com.htc.camera;

import android.content.DialogInterface;

/**
 * An implementation for windowing dialog cancel {@link DialogInterface.OnCancelListener}.
 */
class MultiWindowAlertCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Constructor for class MultiWindowAlertCancelListener
     *
     * @param camera the instance of HTCCamera.
     */
    MultiWindowAlertCancelListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel also finishes the camera, so backing out of the dialog closes the camera.
        this.camera.finish();
        LOG.V("TAG", "m_MultiuWindowAlertDialog onCancelListener");
    }

    private final HTCCamera camera;
}
