/*
 * Timer callback that ends the controller's pending video snapshot when its timer fires, ignoring
 * the handle, timer id, timing values and tag it is given.
 */
package com.htc.camera.zoe;

import com.htc.camera.Handle;
import com.htc.camera.debug.TimerControllerBase.TimerCallback;

class ZoeController$1 implements TimerCallback {
    final ZoeController zoeController;

    ZoeController$1(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onTimeout(Handle handle, String timerId, long estimatedTime, long duration, Object tag) {
        this.zoeController.finishVideoSnapshot();
    }
}
