package com.htc.camera.gl;

import android.graphics.PointF;

import java.nio.FloatBuffer;

/**
 * Model with a fixed number of vertices, drawn as a triangle strip. The texture coordinates default
 * to the corners of a quad given in the order left-top, right-top, left-bottom, right-bottom.
 */
public class Model extends ModelBase {
	
	
	// Private members.
	private final FloatBuffer m_TexCoordBuffer;
	private final FloatBuffer m_VertexBuffer;
	private final int m_VertexCount;
	
	
	
	/**
	 * Initialize new Model instance.
	 * @param vertexCount Number of vertices.
	 */
	public Model(int vertexCount) {
		// At least one vertex is required, though ModelBase draws nothing below three.
		if (vertexCount <= 0)
			throw new IllegalArgumentException("Invalid vertex count : " + vertexCount);
		m_VertexCount = vertexCount;
		// Three floats per position and two per texture coordinate. Direct buffers start
		// zero-filled, so all vertices begin at the origin.
		m_VertexBuffer = allocateFloatBuffer(vertexCount * 3);
		m_TexCoordBuffer = allocateFloatBuffer(vertexCount * 2);
		for (int i = 0; i < vertexCount; ++i) {
			// The defaults are (0,0), (1,0), (0,1), (1,1) for vertices 0 to 3, and the pattern
			// repeats every four vertices. Absolute puts leave the buffer position at 0.
			m_TexCoordBuffer.put(i * 2, (i & 1));
			m_TexCoordBuffer.put(i * 2 + 1, ((i >> 1) & 1));
		}
	}
	
	
	
	// Get texture coordinates.
	@Override
	public FloatBuffer getTexCoordBuffer(DrawingContext drawingContext) {
		return m_TexCoordBuffer;
	}
	
	
	
	/**
	 * Copy vertices into the given points; points beyond the vertex count are left unchanged.
	 */
	public void getVertices(Point3D[] result) {
		// Every entry of result within the vertex count must be non-null.
		for (int i = Math.min(result.length, m_VertexCount) - 1; i >= 0; --i)
			result[i].set(m_VertexBuffer.get(i * 3), m_VertexBuffer.get(i * 3 + 1), m_VertexBuffer.get(i * 3 + 2));
	}
	
	
	
	// Get vertex positions.
	@Override
	public FloatBuffer getVertexBuffer(DrawingContext drawingContext) {
		// The live buffer is returned, so changes from setVertices show at the next draw.
		return m_VertexBuffer;
	}
	
	
	
	// Get number of vertices.
	@Override
	public int getVertexCount() {
		return m_VertexCount;
	}
	
	
	
	/**
	 * Set texture coordinates; entries beyond the vertex count are ignored, null keeps the current
	 * ones.
	 * @return This model.
	 */
	public Model setTextureCoordinates(PointF[] texCoords) {
		if (texCoords != null) {
			// Entries within the vertex count must be non-null.
			for (int i = Math.min(texCoords.length, m_VertexCount) - 1; i >= 0; --i) {
				m_TexCoordBuffer.put(i * 2, texCoords[i].x);
				m_TexCoordBuffer.put(i * 2 + 1, texCoords[i].y);
			}
		}
		return this;
	}
	
	
	
	/**
	 * Set vertices; entries beyond the vertex count are ignored, null keeps the current ones.
	 * @return This model.
	 */
	public Model setVertices(Point3D[] vertices) {
		if (vertices != null) {
			for (int i = Math.min(vertices.length, m_VertexCount) - 1; i >= 0; --i) {
				m_VertexBuffer.put(i * 3, vertices[i].x);
				m_VertexBuffer.put(i * 3 + 1, vertices[i].y);
				m_VertexBuffer.put(i * 3 + 2, vertices[i].z);
			}
		}
		return this;
	}
	
	
}
