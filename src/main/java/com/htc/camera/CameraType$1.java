/*
 * Sorts sizes by pixel area, largest first: 4000x3000 (12,000,000) comes before 1920x1080
 * (2,073,600) because the difference is positive.
 */
package com.htc.camera;

import android.util.Size;

import java.util.Comparator;

class CameraType$1 implements Comparator<android.util.Size> {
    final /* synthetic */ CameraType cameraType;

    CameraType$1(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    @Override
    public int compare(android.util.Size s1, android.util.Size s2) {
        return (s2.getWidth() * s2.getHeight()) - (s1.getWidth() * s1.getHeight());
    }
}
