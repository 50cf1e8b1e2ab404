/*
 * Runnable that asks the camera activity to prepare its action screen for the capture handle given
 * at construction.
 */
package com.htc.camera;

class HTCCamera$41 implements Runnable {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$41(HTCCamera htcCamera) {
        this.htcCamera = htcCamera;
    }

    /**
     * Runs the activity's link to its camera thread.
     */
    public void run() {
        this.htcCamera.linkToCameraThread();
    }
}
