/*
 * Runnable that calls the owning controller's enter method with the flags captured at
 * construction, letting the call be queued and run later.
 */
package com.htc.camera.dualcamera;

class DualCameraController$3 implements Runnable {
    final DualCameraController owner;
    final int flags;
    DualCameraController$3(DualCameraController dualCameraController, int n) {
        this.owner = dualCameraController;
        this.flags = n;
    }
    public void run() {
        this.owner.enter(this.flags);
    }
}
