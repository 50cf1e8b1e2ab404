/*
 * Event handler that releases the media recorder and clears the prepared directory and file
 * counters, so the next preparation starts without the old counters.
 */
package com.htc.camera.zoe;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class ZoeController$3 implements EventHandler<EventArgs> {
    final ZoeController zoeController;

    ZoeController$3(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs e) {
        this.zoeController.releaseMediaRecorder();
        this.zoeController.m_PreparedDirectoryCounter = null;
        this.zoeController.m_PreparedFileCounter = null;
    }
}
