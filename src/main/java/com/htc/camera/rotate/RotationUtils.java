package com.htc.camera.rotate;

public class RotationUtils {
    // Rotation in quarter turns relative to the screen's natural rotation.
    public static int toRelativeRotation(int rotation) {
        int r = rotation - UIRotation.SCREEN_ROTATION.surfaceRotation;
        // The result stays in the range 0 to 3 only while the input is in 0 to 3.
        return r < 0 ? r + 4 : r;
    }

    public static int toInverseRotation(int rotation) {
        // This gives the quarter turns that undo the relative rotation. For example, 1 becomes 3,
        // and 0 stays 0.
        return (4 - toRelativeRotation(rotation)) % 4;
    }
}
