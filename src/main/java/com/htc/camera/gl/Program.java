package com.htc.camera.gl;

import android.opengl.GLES20;

import com.htc.camera.LOG;

import java.util.HashMap;

/**
 * OpenGL program linked from a vertex shader and a fragment shader.
 */
public final class Program extends EglObject {
	
	
	// Private members.
	private final ShaderProgram m_FragmentShader;
	/**
	 * Attribute and uniform locations share this cache, so a name must not be used for both.
	 */
	private final HashMap<String, Integer> m_Locations = new HashMap<String, Integer>();
	private int m_Program;
	private final VertexShader m_VertexShader;
	
	
	
	// Constructor.
	Program(VertexShader vertexShader, ShaderProgram fragmentShader) {
		m_VertexShader = vertexShader;
		m_FragmentShader = fragmentShader;
	}
	
	
	
	/**
	 * Get location of an attribute, -1 if the program has no such attribute.
	 */
	public int getAttribLocation(String name) {
		Integer location = m_Locations.get(name);
		if (location == null) {
			// -1 is cached too, so missing names are not looked up again.
			location = GLES20.glGetAttribLocation(getObjectId(), name);
			m_Locations.put(name, location);
		}
		return location;
	}
	
	
	
	// Fragment shader linked into this program.
	ShaderProgram getFragmentShader() {
		return m_FragmentShader;
	}
	
	
	
	// Get object ID.
	@Override
	public int getObjectId() {
		if (m_Program == 0) {
			throwIfNotAccessible();
			int vertexShader = m_VertexShader.getObjectId();
			int fragmentShader = m_FragmentShader.getObjectId();
			// No program is created until both shaders compile; a later call tries again.
			if (vertexShader == 0 || fragmentShader == 0)
				return 0;
			int program = GLES20.glCreateProgram();
			if (program == 0) {
				LOG.E(TAG, "getObjectId() - Fail to create OpenGL program");
				return 0;
			}
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program);
			int[] status = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
			if (status[0] == 0) {
				LOG.E(TAG, "getObjectId() - Fail to link program : " + GLES20.glGetProgramInfoLog(program));
				// The program is deleted and m_Program stays 0, so the next call links again. The
				// shaders stay with their own objects.
				GLES20.glDeleteProgram(program);
				return 0;
			}
			// Cleared on link so that -1 entries cached while no program existed are dropped.
			m_Locations.clear();
			m_Program = program;
		}
		return m_Program;
	}
	
	
	
	/**
	 * Get location of a uniform, -1 if the program has no such uniform.
	 */
	public int getUniformLocation(String name) {
		Integer location = m_Locations.get(name);
		if (location == null) {
			location = GLES20.glGetUniformLocation(getObjectId(), name);
			m_Locations.put(name, location);
		}
		return location;
	}
	
	
	
	// Callback when GL context has been destroyed.
	@Override
	protected void onEglContextDestroyed() {
		// The program died with the context, so it is forgotten without glDeleteProgram.
		m_Program = 0;
		m_Locations.clear();
		super.onEglContextDestroyed();
	}
	
	
	
	// Called when releasing.
	@Override
	protected void onRelease() {
		if (m_Program != 0) {
			GLES20.glDeleteProgram(m_Program);
			m_Program = 0;
		}
		super.onRelease();
	}
	
	
}
