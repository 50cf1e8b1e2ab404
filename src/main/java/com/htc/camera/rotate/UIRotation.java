/*
 * Names the four screen rotations and converts a device angle in degrees into one of them. Each
 * constant holds a surface rotation in quarter turns and a device orientation in degrees derived
 * from it. SCREEN_ROTATION is the natural rotation and the default result. fromDeviceOrientation
 * keeps the previous rotation while the angle stays within 70 degrees of it, otherwise picks the
 * constant whose 45-degree window holds the angle, and can fold inverse rotations onto upright
 * ones.
 */
package com.htc.camera.rotate;

import android.util.Log;

import com.htc.camera.DisplayDevice;

public enum UIRotation {
    /**
     * isLandscapeMode returns true, so the surface rotations are Portrait 3, Landscape 0,
     * InversePortrait 1 and InverseLandscape 2.
     */
    Portrait(!isLandscapeMode() ? 0 : 3),
    Landscape(!isLandscapeMode() ? 1 : 0),
    InversePortrait(!isLandscapeMode() ? 2 : 1),
    InverseLandscape(!isLandscapeMode() ? 3 : 2);
    
    private static final String TAG = "UIRotation";
    /**
     * Set once in the static block below; with isLandscapeMode returning true it is Landscape.
     */
    public static UIRotation SCREEN_ROTATION;
    public final int deviceOrientation;
    public final int surfaceRotation;

    static {
        if (!isLandscapeMode()) {
            SCREEN_ROTATION = Portrait;
        } else {
            SCREEN_ROTATION = Landscape;
        }
    }

    private UIRotation(int surface) {
        this.surfaceRotation = surface;
        int d = 0;
        if (!DisplayDevice.isTablet()) {
            d = 1;
        }
        // On a phone d is 1, so Landscape (surface 0) gets (360 - 90) % 360 = 270 and Portrait
        // (surface 3) gets (360 - 360) % 360 = 0; on a tablet d is 0 and Landscape gets 0.
        this.deviceOrientation = (360 - ((d + surface) * 90)) % 360;
    }

    public boolean isLandscape() {
        return this == Landscape ? true : this == InverseLandscape;
    }

    public boolean isPortrait() {
        return this == Portrait ? true : this == InversePortrait;
    }

    public int getSurfaceDegrees() {
        return this.surfaceRotation * 90;
    }

    private static int boundIn360(int value) {
        // Java's % keeps the sign of its left operand, so -30 becomes -30 + 360 = 330, while 400
        // becomes 40.
        return value >= 0 ? value % 360 : (value % 360) + 360;
    }

    public static UIRotation fromDeviceOrientation(int deviceOrientation) {
        return fromDeviceOrientation(null, deviceOrientation, true);
    }

    public static UIRotation fromDeviceOrientation(UIRotation lastRotation, int deviceOrientation) {
        return fromDeviceOrientation(lastRotation, deviceOrientation, true);
    }

    public static UIRotation fromDeviceOrientation(UIRotation lastRotation, int deviceOrientation, boolean allowInverse) {
        int bounded = -1;
        if (deviceOrientation != -1) {
            bounded = boundIn360(deviceOrientation);
            // Keep the previous rotation while the device stays within 70 degrees of it.
            if (lastRotation != null) {
                // For a last orientation of 0 the band is 290 to 70; it wraps past 360, so high is
                // below low and the test becomes an either-or.
                int lastHigh = boundIn360(lastRotation.deviceOrientation + 70);
                int lastLow = boundIn360(lastRotation.deviceOrientation - 70);
                if (lastHigh >= lastLow) {
                    if (bounded >= lastLow && bounded <= lastHigh) {
                        return lastRotation;
                    }
                } else if (bounded <= lastHigh || bounded >= lastLow) {
                    return lastRotation;
                }
            }
            UIRotation r = SCREEN_ROTATION;
            for (UIRotation rotation : values()) {
                // Windows are inclusive at both ends, so an angle exactly 45 degrees from two
                // centres goes to the earlier constant in declaration order.
                int high = boundIn360(rotation.deviceOrientation + 45);
                int low = boundIn360(rotation.deviceOrientation - 45);
                if (high < low ? bounded >= low || bounded <= high : bounded >= low && bounded <= high) {
                    r = rotation;
                    break;
                }
            }
            // With allowInverse false, an inverse rotation folds onto its upright counterpart.
            switch (r) {
                case InversePortrait:
                    if (allowInverse) {
                        return InversePortrait;
                    }
                    return Portrait;
                case InverseLandscape:
                    if (allowInverse) {
                        return InverseLandscape;
                    }
                    return Landscape;
                default:
                    return r;
            }
        }
        // -1 marks an unknown angle; the 70-degree band is skipped and the default is returned
        // after a warning.
        Log.w(TAG, "Ubdefined orientation in fromDeviceOrientation()");
        return SCREEN_ROTATION;
    }

    /**
     * Surface rotation of the device's native landscape: a quarter-turn (1) on phones, 0 on tablets.
     */
    public static int getNativeLandscapeOrientation() {
        return DisplayDevice.isTablet() ? 0 : 1;
    }

    public static boolean isLandscapeMode() {
        return true;
    }
}
