package com.htc.camera;

import android.view.View;

class ActivateOnClickListener implements View.OnClickListener {

    /**
     * Constructor for class ActivateOnClickListener
     *
     * @param camera the instance of HTCCamera.
     */
    ActivateOnClickListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onClick(View v) {
        LOG.V("HTCCamera", "onClick: activate ");
        // Each click activates the camera again, with no state check.
        this.camera.activate();

    }


    private final HTCCamera camera;
}
