// Stand-in for com.htc.camera.wrapper.HtcWrapCamera, the maker's wrapper of its camera extensions
// (platform library, not in the tree): the platform Camera.Face has no smile data, so every face
// reads as not smiling.
package com.htc.camera.wrapper;

import android.hardware.Camera;

public class HtcWrapCamera {
    public static class HtcFace {
        public int smile_degree;
        public int smile_score;
    }

    public HtcFace toHtcFace(Camera camera, Camera.Face face) {
        return new HtcFace();
    }
}
