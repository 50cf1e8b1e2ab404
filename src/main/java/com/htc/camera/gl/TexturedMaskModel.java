/*
 * Supplies a vertex shader that forwards texture and opacity-mask coordinates to the fragment
 * stage and positions each vertex with the MVP and transform matrices. onPrepare binds a model's
 * vertex buffer, both matrices and, only when needed, its coordinate buffers before drawing.
 * onComplete later clears the three buffers before the base class finishes.
 */
package com.htc.camera.gl;

import java.nio.FloatBuffer;

/**
 * Vertex shader passing texture and opacity mask coordinates on to the fragment shader.
 */
public class TexturedMaskModel extends VertexShader {
    /**
     * Initializes a new instance of {@link TexturedMaskModel}.
     */
    public TexturedMaskModel() {
        // Because the vertex is multiplied on the right, the model's own transform applies first
        // and the MVP matrix second.
        super("attribute vec4 vPosition;uniform mat4 uMVPMatrix;uniform mat4 uTransformMatrix;attribute vec2 vTexCoord;" +
                        "attribute vec2 vOpacityMaskTexCoord;varying vec2 vSharedTexCoord;varying vec2 vSharedOpacityMaskTexCoord;" +
                        "void main(){  vSharedTexCoord = vTexCoord;  vSharedOpacityMaskTexCoord = vOpacityMaskTexCoord;  " +
                        "gl_Position = uMVPMatrix * uTransformMatrix * vPosition;}"
        );
    }

    @Override
    protected void onComplete(DrawingContext drawingContext, Program program, ModelBase model) {
        // Clears the three attribute buffers that onPrepare may have set.
        this.setVertexBuffer(program, null);
        this.setTexCoordBuffer(program, (FloatBuffer) null);
        this.setOpacityMaskTexCoordBuffer(program, (FloatBuffer) null);
        super.onComplete(drawingContext, program, model);
    }

    @Override
    protected void onPrepare(DrawingContext drawingContext, Program program, ModelBase modelBase) {
        // Base preparation runs first; a null vertex buffer from the model is skipped rather than
        // passed on.
        super.onPrepare(drawingContext, program, modelBase);

        FloatBuffer fb = modelBase.getVertexBuffer(drawingContext);
        if (fb != null) {
            this.setVertexBuffer(program, fb);
        }

        this.setMvpMatrix(program, drawingContext.getMvpMatrix());
        this.setTransformMatrix(program, modelBase.getTransformMatrix());

        ShaderProgram sp = modelBase.getFragmentShader();
        // Texture coordinates are bound only when the model has a fragment shader that asks for
        // them.
        if (sp != null && sp.isTextureCoordinateNeeded())
            this.setTexCoordBuffer(program, modelBase.getTexCoordBuffer(drawingContext));

        // Mask coordinates are bound only when the model has an opacity mask.
        if (modelBase.getOpacityMask() != null)
            this.setOpacityMaskTexCoordBuffer(program, modelBase.getOpacityMaskTexCoordBuffer(drawingContext));
    }
}
