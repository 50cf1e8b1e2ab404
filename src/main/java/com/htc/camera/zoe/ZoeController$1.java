package com.htc.camera.zoe;

import com.htc.camera.Handle;
import com.htc.camera.debug.TimerControllerBase.TimerCallback;

/**
 * Timer callback that ends the current video snapshot when its timer expires, whatever the timer
 * id, duration or tag.
 */
class ZoeController$1 implements TimerCallback {
    final ZoeController this$0;

    ZoeController$1(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onTimeout(Handle handle, String timerId, long estimatedTime, long duration, Object tag) {
        this.this$0.finishVideoSnapshot();
    }
}
