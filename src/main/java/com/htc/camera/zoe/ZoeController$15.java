/*
 * Resolution listener that releases the controller's media recorder whenever the resolution
 * changes and a recorder exists.
 */
package com.htc.camera.zoe;

import com.htc.camera.Resolution;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ZoeController$15 implements PropertyChangedListener<Resolution> {
    final ZoeController zoeController;

    ZoeController$15(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onPropertyChanged(Property<Resolution> sender, PropertyChangedEventArgs<Resolution> e) {
        // The null check skips releaseMediaRecorder when there is nothing to release. No new
        // recorder is prepared here.
        if (this.zoeController.m_Recorder != null) {
            this.zoeController.releaseMediaRecorder();
        }
    }
}
