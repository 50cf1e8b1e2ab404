package com.htc.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A view group for the root view of Camera.
 */
public class CameraRootLayout extends RelativeLayout {

	/**
	 * Initializes a new instance of {@link CameraRootLayout}.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The attributes.
	 */
	public CameraRootLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Left empty so no children are reported to accessibility services; traversal stops at this
	 * root.
	 */
	@Override
	public void addChildrenForAccessibility(final ArrayList<View> outChildren) {
	}

}
