package com.htc.camera;

/**
 * A {@link Runnable} that closes the action screen.
 */
class CloseActionScreenRunnable implements Runnable {

    /**
     * Constructor for this class.
     *
     * @param camera the instance of {@link HTCCamera}
     */
    CloseActionScreenRunnable(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        // Runs on whatever thread posts it, with no state check.
        this.camera.closeActionScreen();
    }


    private final HTCCamera camera;
}
