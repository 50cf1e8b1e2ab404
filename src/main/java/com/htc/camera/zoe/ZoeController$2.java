package com.htc.camera.zoe;

/**
 * Runnable that loads the shutter sound when run.
 */
class ZoeController$2 implements Runnable {
    final ZoeController this$0;

    ZoeController$2(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.loadShutterSound();
    }
}
