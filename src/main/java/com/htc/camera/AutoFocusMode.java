/*
 * Seven focus trigger kinds, stored in AutoFocusEventArgs.focusMode.
 */
package com.htc.camera;

public enum AutoFocusMode {
    Touch,
    Sensor,
    Face,
    BeforeCapture,
    LockFocus,
    Facetouch,
    FocusMoving
}
