/*
 * Human-joint mask choices, each carrying its parameter value; declaration order differs from
 * value order.
 */
package com.htc.camera.dualcamera;

public enum HumanJointMaskType {
    ORIGINAL    (0),
    SHORT_HAIR  (2),
    LONG_HAIR   (1);

    public final int parameterValue;
    HumanJointMaskType(int value) {
        this.parameterValue = value;
    }
}
