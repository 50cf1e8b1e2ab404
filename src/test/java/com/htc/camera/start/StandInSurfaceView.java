// Host part for StartCamera: on a device the window manager gives each shown SurfaceView a valid
// Surface, which the camera preview is started on. Robolectric's ShadowSurfaceView holder has none
// (getSurface() is null); this holder gives one, the valid Surface of an ImageReader (under
// Robolectric's native graphics a Surface made on a SurfaceTexture is not valid). StartCamera calls
// the holder's callbacks when the view shows, as the window manager does.
package com.htc.camera.start;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class StandInSurfaceView extends ShadowSurfaceView {
	/**
	 * One holder per view. The callbacks the program adds and the ones StartCamera calls are on
	 * the same holder.
	 */
	private final Holder m_Holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return m_Holder;
	}

	/**
	 * StartCamera's createSurfaces reaches the holder through this, to call its callbacks.
	 */
	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return m_Holder;
	}

	static class Holder extends FakeSurfaceHolder {
		private ImageReader m_Reader;

		@Override
		public synchronized Surface getSurface() {
			if (m_Reader == null) {
				// Made on the first call and kept, so every call gives the same Surface. Its
				// 1920x1080 size is fixed whatever the view's size.
				m_Reader = ImageReader.newInstance(1920, 1080, PixelFormat.RGBA_8888, 2);
			}
			return m_Reader.getSurface();
		}
	}
}
