package com.htc.camera.actionscreen;

/**
 * Why the screen was last closed; reset to AutoClose after each close.
 */
public enum ActionScreenCloseReason {
    Unknown,
    /**
     * Automatically closed.
     */
    AutoClose,
    /**
     * Close action screen by capture.
     */
    Capture,
    /**
     * Close action screen by delete media action.
     */
    DeleteMedia,
}
