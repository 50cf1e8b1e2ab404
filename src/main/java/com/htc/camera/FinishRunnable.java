package com.htc.camera;

/**
 * FinishRunnable is for finishing camera.
 */
class FinishRunnable implements Runnable {

    /**
     * Constructor for class FinishRunnable
     *
     * @param camera the instance of HTCCamera.
     */
    FinishRunnable(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        // Finishes the activity whenever this runs.
        this.camera.finish();
    }

    private final HTCCamera camera;
}
