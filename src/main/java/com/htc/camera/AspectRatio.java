/*
 * Names common frame shapes by their landscape width-to-height value and classifies pixel sizes
 * into them. Every overload funnels into the int version. A null argument gives Unknown.
 */
package com.htc.camera;

import android.hardware.Camera;

import com.htc.camera.imaging.Size;

public enum AspectRatio {
    Unknown(0.0d),
    Ratio_16x9(1.7777777777777777d),
    Ratio_16x10(1.6d),
    Ratio_11x9(1.2222222222222223d),
    Ratio_10x7(1.4285714285714286d),
    Ratio_4x3(1.3333333333333333d),
    Ratio_5x4(1.25d),
    Ratio_5x3(1.6666666666666667d),
    Ratio_3x2(1.5d),
    Ratio_1x1(1.0d);

    public final double ratio;

    private AspectRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * The tests run in a fixed order and the first match wins. Landscape inputs get a 0.04 window
     * and portrait inputs (the inverse ratio) a 0.01 window, and any non-positive dimension gives
     * Unknown. Windows overlap, so order decides: 1.63 lies within 0.04 of both 1.6 and 1.6667,
     * and returns Ratio_5x3 because that test comes first.
     */
    public static AspectRatio getAspectRatio(int width, int height) {
        if (width > 0 && height > 0) {
            double realRatio = ((double) width) / ((double) height);
            if (Math.abs(realRatio - 1.777778d) <= 0.04d || Math.abs(realRatio - 0.5625d) <= 0.01d) {
                return Ratio_16x9;
            }
            if (Math.abs(realRatio - 1.666667d) <= 0.04d || Math.abs(realRatio - 0.6d) <= 0.01d) {
                return Ratio_5x3;
            }
            // 1.25 and 1.2222 are only 0.028 apart, so 5:4 is chosen only when it is the closer
            // one. For 1.23, the distance to 1.25 is 0.02 and to 1.2222 is 0.0078, so this fails
            // and Ratio_11x9 matches later.
            if ((Math.abs(realRatio - 1.25d) <= 0.04d
                    && Math.abs(realRatio - 1.25d) <= Math.abs(realRatio - 1.222222d))
                    || Math.abs(realRatio - 0.8d) <= 0.01d) {
                return Ratio_5x4;
            }
            if (Math.abs(realRatio - 1.6d) <= 0.04d || Math.abs(realRatio - 0.625d) <= 0.01d) {
                return Ratio_16x10;
            }
            if (Math.abs(realRatio - 1.5d) <= 0.04d || Math.abs(realRatio - 0.666667d) <= 0.01d) {
                return Ratio_3x2;
            }
            if (Math.abs(realRatio - 1.42857d) <= 0.04d || Math.abs(realRatio - 0.7d) <= 0.01d) {
                return Ratio_10x7;
            }
            if (Math.abs(realRatio - 1.333333d) <= 0.04d || Math.abs(realRatio - 0.75d) <= 0.01d) {
                return Ratio_4x3;
            }
            if (Math.abs(realRatio - 1.222222d) <= 0.04d || Math.abs(realRatio - 0.818182d) <= 0.01d) {
                return Ratio_11x9;
            }
            // Square inputs need the tighter 0.01 window from either side.
            if (Math.abs(realRatio - 1.0d) <= 0.01d) {
                return Ratio_1x1;
            }
        }
        return Unknown;
    }

    public static AspectRatio getAspectRatio(Size size) {
        return size != null ? getAspectRatio(size.width, size.height) : Unknown;
    }

    public static AspectRatio getAspectRatio(Camera.Size size) {
        return size != null ? getAspectRatio(size.width, size.height) : Unknown;
    }

    public static AspectRatio getAspectRatio(Resolution resolution) {
        return resolution != null ? getAspectRatio(resolution.getWidth(), resolution.getHeight()) : Unknown;
    }

    /**
     * Compares the stored landscape values, so any portrait input is treated like its landscape
     * constant. A null or Unknown on either side always gives false.
     */
    public boolean isWiderThan(AspectRatio target) {
        return target != null && target != Unknown && this != Unknown && this.ratio > target.ratio;
    }
}
