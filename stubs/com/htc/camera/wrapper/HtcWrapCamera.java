// Stand-in for com.htc.camera.wrapper.HtcWrapCamera, the maker's wrapper of its camera extensions
// (platform library, not in the tree): it reads the smile data that the maker's camera driver puts on
// each detected face (fields smile_degree and smile_score); a face without them reads as not smiling.
package com.htc.camera.wrapper;

import android.hardware.Camera;

public class HtcWrapCamera {
    public static class HtcFace {
        public int smile_degree;
        public int smile_score;
    }

    public HtcFace toHtcFace(Camera camera, Camera.Face face) {
        HtcFace htcFace = new HtcFace();
        try {
            htcFace.smile_degree = face.getClass().getField("smile_degree").getInt(face);
            htcFace.smile_score = face.getClass().getField("smile_score").getInt(face);
        } catch (ReflectiveOperationException e) {
            // The platform's face: no smile data.
        }
        return htcFace;
    }
}
