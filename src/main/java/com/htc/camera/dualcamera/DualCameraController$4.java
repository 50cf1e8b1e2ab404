/*
 * Runnable that calls the owning controller's exit method with the flags captured at construction,
 * letting the call be queued and run later.
 */
package com.htc.camera.dualcamera;

class DualCameraController$4 implements Runnable {
    final DualCameraController owner;
    final int flags;
    DualCameraController$4(DualCameraController dualCameraController, int n) {
        this.owner = dualCameraController;
        this.flags = n;
    }
    public void run() {
        this.owner.exit(this.flags);
    }
}
