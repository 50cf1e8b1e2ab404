/*
 * Runnable that calls the activity's updateRecordingTime each time it runs.
 */
package com.htc.camera;

class HTCCamera$6 implements Runnable {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$6(HTCCamera hTCCamera) {
        this.htcCamera = hTCCamera;
    }

    public void run() {
        this.htcCamera.updateRecordingTime();
    }
}
