package com.htc.camera;

/**
 * RecreateRunnable is for recreating camera.
 */
class RecreateRunnable implements Runnable {

    /**
     * Constructor for class RecreateRunnable
     *
     * @param camera the instance of HTCCamera.
     */
    RecreateRunnable(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        // Recreates the activity whenever this runs.
        this.camera.recreate();
    }

    private final HTCCamera camera;
}
