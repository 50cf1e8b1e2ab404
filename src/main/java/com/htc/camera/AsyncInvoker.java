/*
 * Declares a single hook that submits a Runnable for asynchronous execution and returns a boolean.
 */
package com.htc.camera;

public interface AsyncInvoker {
	boolean invokeAsync(Runnable callback);
}
