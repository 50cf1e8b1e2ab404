/*
 * Runnable whose only work is calling loadShutterSound on the controller, so the load can be
 * queued.
 */
package com.htc.camera.zoe;

class ZoeController$2 implements Runnable {
    final ZoeController zoeController;

    ZoeController$2(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void run() {
        this.zoeController.loadShutterSound();
    }
}
