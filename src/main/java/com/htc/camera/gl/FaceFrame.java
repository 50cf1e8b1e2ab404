/*
 * Draws a face outline as four 3-unit-wide strips that share one color shader. The shader's color
 * follows the stable and focused flags set through chainable setters. The bounds are stored by
 * setBounds and only read in onDraw, which skips frames whose width or height is 6 or less.
 */
package com.htc.camera.gl;

import android.graphics.RectF;

public class FaceFrame extends DrawableObject {
	
	
	// Private members.
	private final RectF m_Bounds = new RectF();
	private boolean m_IsFocused;
	private boolean m_IsStable;
	private final ColorFragmentShader m_FrameShader = new ColorFragmentShader();
	private final Rectangle[] m_Rectangles = 
	{
		new Rectangle(),
		new Rectangle(),
		new Rectangle(),
		new Rectangle()
	};
	
	
	// Constructor.
	public FaceFrame() {
		for (int i = m_Rectangles.length - 1; i >= 0; --i) {
			m_Rectangles[i].setFragmentShader(m_FrameShader);
		}
	}
	
	
	
	// Draw frame.
	@Override
	protected void onDraw(DrawingContext context) {

		// Check frame size.
		if (m_Bounds.width() <= 6 || m_Bounds.height() <= 6) {
			// At size 6 the left and right strips already meet: left 0 and right 6 give strips
			// 0..3 and 3..6.
			return;
		}

		// Check state.
		if (m_IsStable) {
			// The stable state wins over focused when both flags are set.
			m_FrameShader.setColor(0xCC6BFF00);
		} else if (m_IsFocused) {
			m_FrameShader.setColor(0xFFFFFFFF);
		} else {
			m_FrameShader.setColor(0xCCFFFFFF);
		}

		// Draw sides of frame.
		m_Rectangles[0].setBounds(m_Bounds.left, m_Bounds.top, m_Bounds.left + 3, m_Bounds.bottom);
		// The top and bottom strips run from left+3 to right-3, so the corners covered by the side
		// strips are not drawn twice.
		m_Rectangles[1].setBounds(m_Bounds.left + 3, m_Bounds.top, m_Bounds.right - 3, m_Bounds.top + 3);
		m_Rectangles[2].setBounds(m_Bounds.right - 3, m_Bounds.top, m_Bounds.right, m_Bounds.bottom);
		m_Rectangles[3].setBounds(m_Bounds.left + 3, m_Bounds.bottom - 3, m_Bounds.right - 3, m_Bounds.bottom);
		context.draw(m_Rectangles[0]);
		context.draw(m_Rectangles[1]);
		context.draw(m_Rectangles[2]);
		context.draw(m_Rectangles[3]);
	}

	
	
	// Called when releasing.
	@Override
	protected void onRelease() {

		// Release resources.
		for (int i = m_Rectangles.length - 1; i >= 0; --i) {
			m_Rectangles[i].release();
		}
		// The shared shader is released after every rectangle that uses it.
		m_FrameShader.release();
		super.onRelease();
	}

	// Set bounds of face.
	public FaceFrame setBounds(float left, float top, float right, float bottom) {
		m_Bounds.set(left, top, right, bottom);
		return this;
	}
	
	
	// Set whether face is focused by user or not.
	public FaceFrame setFocused(boolean isFocused) {
		m_IsFocused = isFocused;
		return this;
	}
	
	
	// Set whether face is stable or not.
	public FaceFrame setStable(boolean isStable) {
		m_IsStable = isStable;
		return this;
	}


}
