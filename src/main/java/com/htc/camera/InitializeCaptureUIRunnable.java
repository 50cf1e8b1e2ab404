package com.htc.camera;

/**
 * A {@link Runnable} that initializes the capture UI.
 */
class InitializeCaptureUIRunnable implements Runnable {

    /**
     * Constructor for this class.
     *
     * @param camera the instance of {@link HTCCamera}
     */
    InitializeCaptureUIRunnable(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        // Calls initializeCaptureUI with no check of camera state.
        this.camera.initializeCaptureUI();
    }


    private final HTCCamera camera;
}
