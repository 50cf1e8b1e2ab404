package com.htc.camera.viewfinder;

/**
 * Selects when the preview is drawn through OpenGL, from only when required up to every frame.
 */
public enum PreviewRenderingPolicy {

    /** We use OpenGL only when needed. */
	OPENGL_IF_NEEDED,
	/** We use OpenGL when not recording. */
	OPENGL_EXCEPT_RECORDING,
	/** We always use OpenGL. */
	OPENGL,

}
