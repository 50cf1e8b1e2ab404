/*
 * Runnable that releases the supplied semaphore and then stops capturing if a capture handle is
 * still set.
 */
package com.htc.camera.zoe;

import java.util.concurrent.Semaphore;

class ZoeController$25 implements Runnable {
    final ZoeController zoeController;
    final Semaphore checkingSemaphore;

    ZoeController$25(ZoeController zoeController, Semaphore semaphore) {
        this.zoeController = zoeController;
        this.checkingSemaphore = semaphore;
    }

    @Override
    public void run() {
        // The release comes first, so whoever waits on the semaphore can continue before
        // stopCapturing runs.
        this.checkingSemaphore.release();
        if (this.zoeController.m_CaptureHandle != null) {
            this.zoeController.stopCapturing();
        }
    }
}
