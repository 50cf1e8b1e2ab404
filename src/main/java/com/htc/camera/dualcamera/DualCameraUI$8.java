/*
 * Adapts the viewfinder's preview renderer callbacks to DualCameraUI, forwarding initialization,
 * deinitialization, EGL context creation and destruction, and rendering to matching DualCameraUI
 * methods. The lifecycle callbacks drop the params argument because those DualCameraUI handlers
 * take none. onPreRender can switch off the viewfinder's own preview drawing while m_IsReviewing
 * is set, a flag that DualCameraUI$5 sets and DualCameraUI$6 clears. onRender passes both the
 * drawing context and params to onDrawPreview, and onPostRender does nothing.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.gl.DrawingContext;
import com.htc.camera.ui.IOpenGLViewfinder;

class DualCameraUI$8 implements IOpenGLViewfinder.PreviewRenderer
{

    final DualCameraUI dualCameraUI;

    DualCameraUI$8(DualCameraUI dualCameraUI)
    {
        this.dualCameraUI = dualCameraUI;
    }

    /* (non-Javadoc)
     * @see com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderer#onDeinitialize(com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderingParams)
     */
    @Override
    public void onDeinitialize(IOpenGLViewfinder.PreviewRenderingParams params)
    {
        dualCameraUI.onDeinitializePreviewRenderer();
    }

    /* (non-Javadoc)
     * @see com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderer#onInitialize(com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderingParams)
     */
    @Override
    public void onInitialize(IOpenGLViewfinder.PreviewRenderingParams params)
    {
        dualCameraUI.onInitializePreviewRenderer();
    }

    /* (non-Javadoc)
     * @see com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderer#onPostRender(com.htc.camera.gl.DrawingContext, com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderingParams)
     */
    @Override
    public void onPostRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams params)
    {
        
    }

    /* (non-Javadoc)
     * @see com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderer#onPreRender(com.htc.camera.gl.DrawingContext, com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderingParams)
     */
    @Override
    public void onPreRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams params)
    {
        // drawPreview is only ever cleared here and never set true, so when not reviewing,
        // whatever value the viewfinder supplied is left as it is.
        if ( dualCameraUI.m_IsReviewing )
        {
            params.drawPreview = false;
        }
    }

    /* (non-Javadoc)
     * @see com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderer#onRender(com.htc.camera.gl.DrawingContext, com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderingParams)
     */
    @Override
    public void onRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams params)
    {
        // Unlike the lifecycle callbacks, this passes params on, so onDrawPreview receives the
        // same object that onPreRender may have changed.
        dualCameraUI.onDrawPreview(drawingContext, params);
    }
	/**
	 * Context creation and destruction are forwarded without params because DualCameraUI's
	 * handlers take no arguments.
	 */
	@Override
	public void onEglContextCreated(IOpenGLViewfinder.PreviewRenderingParams params) {
		dualCameraUI.onEglContextCreated();
	}

	@Override
	public void onEglContextDestroyed(IOpenGLViewfinder.PreviewRenderingParams params) {
        dualCameraUI.onEglContextDestroyed();
	}
    
    
}
