/*
 * Event argument that carries a Throwable to listeners through its final exception field.
 */
package com.htc.camera;

import com.htc.camera.base.EventArgs;

public class ExceptionEventArgs extends EventArgs {
    public final Throwable exception;

    public ExceptionEventArgs(Throwable ex) {
        this.exception = ex;
    }
}
