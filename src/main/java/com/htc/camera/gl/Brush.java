/*
 * Manages a lazily built GLES20 fragment shader and tells listeners when it is discarded.
 * getFragmentShader builds the shader on first use through onCreateFragmentShader and the
 * subclass's script, and invalidateFragmentShader deletes it so the next call rebuilds it. Drawing
 * is bracketed by beginDrawFragment and endDrawFragment; an invalidation requested in between is
 * deferred until endDrawFragment, so the shader is not deleted mid-draw. After release, most calls
 * log an error and return, and beginDrawFragment throws.
 */
package com.htc.camera.gl;

import android.opengl.GLES20;

import com.htc.camera.LOG;
import com.htc.camera.ThreadDependencyObject;
import com.htc.camera.debug.Debugger;

import java.nio.FloatBuffer;
import java.util.ArrayList;

@Deprecated
public abstract class Brush extends ThreadDependencyObject
{
    public interface ShaderChangedListener
    {
        public void onShaderChanged(Brush brush);
    }

    public static final String SHADER_SHARED_TEXCOORD_VAR_NAME = "vSharedTexCoord";

    private int m_FragmentShader;
    /**
     * While set, invalidateFragmentShader only records the request in m_IsInvalidFragmentShader.
     */
    private boolean m_IsDrawingFragment;
    private boolean m_IsInvalidFragmentShader;
    private boolean m_IsReleased;
    private ArrayList<ShaderChangedListener> m_ShaderChangedListeners;


    protected Brush()
    {
    }

    public final void addFragmentShaderChangedListener(ShaderChangedListener listener)
    {
        if (listener == null)
        {
            Debugger.printArgumentNullLog("listener");
            throw new IllegalArgumentException();
        }
        threadAccessCheck();
        if (m_IsReleased)
        {
            LOG.E(TAG, "addFragmentShaderChangedListener() - Brush is released");
            return;
        }
        if (m_ShaderChangedListeners == null)
        {
            m_ShaderChangedListeners = new ArrayList<ShaderChangedListener>();
        }
        m_ShaderChangedListeners.add(listener);
    }

    /**
     * Must alternate with endDrawFragment; a second begin without an end throws. The hook runs
     * before the flag is set, so if it throws, the brush is still not drawing.
     */
    public final void beginDrawFragment(int textureUnit, float[] matrix)
    {
        threadAccessCheck();
        if (m_IsReleased)
        {
            LOG.E(TAG, "beginDrawingFragment() - Brush is released");
            throw new IllegalStateException();
        }
        else if (m_IsDrawingFragment)
        {
            LOG.E(TAG, "beginDrawingFragment() - Brush is using");
            throw new IllegalStateException();
        }
        onBeginDrawFragment(textureUnit, matrix);
        m_IsDrawingFragment = true;
    }

    /**
     * Without a matching begin this does nothing, and the hook is not called.
     */
    public final void endDrawFragment(int textureUnit)
    {
        threadAccessCheck();
        if (m_IsDrawingFragment)
        {
            onEndDrawFragment(textureUnit);
            m_IsDrawingFragment = false;
            if (m_IsInvalidFragmentShader)
            {
                m_IsInvalidFragmentShader = false;
                invalidateFragmentShader();
            }
        }
    }

    public final int getFragmentShader()
    {
        threadAccessCheck();
        if (m_IsReleased)
        {
            LOG.E(TAG, "getFragmentShader() - Use released brush");
            return 0;
        }
        // 0 means no shader yet or a failed creation, so a failure is retried on each call.
        if (m_FragmentShader == 0)
        {
            m_FragmentShader = onCreateFragmentShader();
        }
        return m_FragmentShader;
    }

    public abstract boolean hasAlphaBlending();

    protected final void invalidateFragmentShader()
    {
        threadAccessCheck();
        if (m_FragmentShader != 0)
        {
            if (m_IsDrawingFragment)
            {
                m_IsInvalidFragmentShader = true;
            }
            else
            {
                GLES20.glDeleteShader(m_FragmentShader);
                m_FragmentShader = 0;
                // Listeners run after the shader is deleted and the field is 0, last added first,
                // so a listener can remove itself without skipping others.
                if (m_ShaderChangedListeners != null && m_ShaderChangedListeners.size() > 0)
                {
                    for (int i = m_ShaderChangedListeners.size() - 1; i >= 0; i--)
                    {
                        m_ShaderChangedListeners.get(i).onShaderChanged(this);
                    }
                }
            }
        }
    }

    public final boolean isReleased()
    {
        return m_IsReleased;
    }

    protected void onBeginDrawFragment(int textureUnit, float[] matrix)
    {
    }

    protected int onCreateFragmentShader()
    {
        // glCreateShader returns 0 on failure, which callers treat as having no shader.
        int shader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if (shader == 0)
        {
            LOG.E(TAG, "onCreateShader() - Cannot create shader");
            return 0;
        }
        String shaderScript = onCreateFragmentShaderScript();
        if (shaderScript == null)
        {
            LOG.E(TAG, "onCreateShader() - No shader script");
            GLES20.glDeleteShader(shader);
            return 0;
        }
        GLES20.glShaderSource(shader, shaderScript);
        GLES20.glCompileShader(shader);
        return shader;
    }

    protected abstract String onCreateFragmentShaderScript();
    protected void onEndDrawFragment(int textureUnit)
    {
    }

    protected FloatBuffer onPrepareTextureCoordinatesBuffer(int counts)
    {
        return null;
    }

    /**
     * Counts of 0 or 1 give null; larger counts go to the subclass hook, whose default also
     * returns null.
     */
    protected FloatBuffer prepareTextureCoordinatesBuffer(int counts)
    {
        threadAccessCheck();
        if (m_IsReleased)
        {
            LOG.E(TAG, "prepareTextureCoordinatesBuffer() - Brush is released");
            return null;
        }
        if (counts <= 1)
        {
            LOG.E(TAG, "prepareTextureCoordinatesBuffer() - Vertex count : " + counts);
            return null;
        }
        return this.onPrepareTextureCoordinatesBuffer(counts);
    }

    /**
     * Listeners are detached only after invalidation, so they can still be notified; a second call
     * does nothing.
     */
    public void release()
    {
        threadAccessCheck();
        if (!m_IsReleased)
        {
            invalidateFragmentShader();
            m_ShaderChangedListeners = null;
            m_IsReleased = true;
            m_IsDrawingFragment = false;
        }
    }

    /**
     * Unlike adding, a null listener is only logged, not rejected with an exception.
     */
    public final void removeFragmentShaderChangedListener(ShaderChangedListener listener)
    {
        if (listener == null)
        {
            Debugger.printArgumentNullLog("listener");
            return;
        }
        threadAccessCheck();
        if (m_ShaderChangedListeners != null)
        {
            m_ShaderChangedListeners.remove(listener);
        }
    }
}
