/*
 * Rebuilds the GL models for the split photo panels and prepares the panel animation. It captures
 * a list of panel infos plus source and destination vertex and texture coordinate arrays. When
 * run, it releases the old models and builds one textured four-vertex model per panel from that
 * panel's bitmap. It then either copies the animation geometry into the UI with state Preparing
 * or, for AnimationType None, sets DrawOnce. The UI fields it writes are the ones labelled as
 * parameters for the GL rendering thread.
 */
package com.htc.camera.splitcapture;

import android.graphics.PointF;

import com.htc.camera.LOG;
import com.htc.camera.gl.Model;
import com.htc.camera.gl.Point3D;
import com.htc.camera.gl.Texture2D;
import com.htc.camera.gl.TextureFragmentShader;
import com.htc.camera.splitcapture.SplitPhotoUI.AnimationState;
import com.htc.camera.splitcapture.SplitPhotoUI.AnimationType;
import com.htc.camera.splitcapture.SplitPhotoUI.SplitPanelInfo;

import java.util.Arrays;
import java.util.List;

class UpdatePanelsRunnable implements Runnable {
	final SplitPhotoUI splitPhotoUI;
	/**
	 * This is a raw list; run() casts each element to SplitPanelInfo, so any other element type
	 * fails with ClassCastException during iteration.
	 */
	final List            splitPanelInfos;
	final AnimationType     animationType;
	/**
	 * These eight arrays hold the start and end geometry of the primary and secondary panels. They
	 * are copied into the UI only when the animation type is not None.
	 */
	final Point3D[]    primarySrcVertices;
	final Point3D[]    primaryDstVertices;
	final Point3D[]  secondarySrcVertices;
	final Point3D[]  secondaryDstVertices;
	final PointF[]    primarySrcTextCoords;
	final PointF[]    primaryDstTextCoords;
	final PointF[]  secondarySrcTextCoords;
	final PointF[]  secondaryDstTextCoords;

	UpdatePanelsRunnable(
		final SplitPhotoUI               splitPhotoUI,
		final List                       splitPanelInfos,
		final AnimationType              animationType,
		final Point3D[]                  primarySrcVertices,
		final Point3D[]                  primaryDstVertices,
		final Point3D[]                  secondarySrcVertices,
		final Point3D[]                  secondaryDstVertices,
		final PointF[]                   primarySrcTextCoords,
		final PointF[]                   primaryDstTextCoords,
		final PointF[]                   secondarySrcTextCoords,
		final PointF[]                   secondaryDstTextCoords
	) {
		this.splitPhotoUI              = splitPhotoUI;
		this.splitPanelInfos           = splitPanelInfos;
		this.animationType             = animationType;
		this.primarySrcVertices     = primarySrcVertices;
		this.primaryDstVertices     = primaryDstVertices;
		this.secondarySrcVertices   = secondarySrcVertices;
		this.secondaryDstVertices   = secondaryDstVertices;
		this.primarySrcTextCoords   = primarySrcTextCoords;
		this.primaryDstTextCoords   = primaryDstTextCoords;
		this.secondarySrcTextCoords = secondarySrcTextCoords;
		this.secondaryDstTextCoords = secondaryDstTextCoords;
	}

	@Override
	public void run() {

		// Regenerate the GL models of split panels


		LOG.V(splitPhotoUI.TAG, "onPanelInfosChanged() - Start to update quadrangles");

		// Release and clear all GL resources
		for (Model model : splitPhotoUI.m_GLBitmapModels) {
            // Each model is released before the lists are cleared, so its GL resources are freed
            // while it is still reachable.
            model.release();
        }
		splitPhotoUI.m_GLBitmapShaders.clear();
		splitPhotoUI.m_GLBitmapModels.clear();

		for (SplitPanelInfo panelInfo : (List<SplitPanelInfo>)splitPanelInfos) {
			Point3D[] panelVertices   = splitPhotoUI.getPanelVertices(panelInfo.imagePosition);
			// Texture coordinates depend on the panel position and the UI's current primary ratio
			// bottom and top, so a ratio change takes effect only after another run.
			PointF[]  textureCoords = splitPhotoUI.getPanelTextCoords(panelInfo.imagePosition, splitPhotoUI.m_SplitPrimaryRatioBottom, splitPhotoUI.m_SplitPrimaryRatioTop);

			// Four vertices per model, one for each corner of the panel quadrangle.
			Model                 model   = new Model         (4);
			// Each panel gets a new texture built from its JPEG bitmap; nothing is reused from the
			// previous run.
			TextureFragmentShader shader  = new TextureFragmentShader(new Texture2D(panelInfo.jpegBitmap), true);

			model.setFragmentShader(shader, true);
			model.setVertices(panelVertices);
			model.setTextureCoordinates(textureCoords);

			LOG .V(splitPhotoUI.TAG, "onPanelInfosChanged() - Model: ", model, ", vertices: ", Arrays.toString(panelVertices), ", texture coords: ", Arrays.toString(textureCoords));

			// Update parameters for GL rendering thread
			splitPhotoUI.m_GLBitmapShaders.add(shader);
			// Shaders and models are added in pairs, so index i in both lists refers to the same
			// panel.
			splitPhotoUI.m_GLBitmapModels .add(model );
		}

		// Update parameters for GL rendering thread
		if (!animationType.equals(AnimationType.None)) {
			splitPhotoUI.m_GLAnimationState = AnimationState.Preparing;
			splitPhotoUI.assignVertices( splitPhotoUI.m_GLAnimationPrimarySrcVertices, primarySrcVertices   );
			splitPhotoUI.assignVertices( splitPhotoUI.m_GLAnimationPrimaryDstVertices, primaryDstVertices   );
			splitPhotoUI.assignVertices( splitPhotoUI.m_GLAnimationSecondarySrcVertices, secondarySrcVertices   );
			splitPhotoUI.assignVertices( splitPhotoUI.m_GLAnimationSecondaryDstVertices, secondaryDstVertices   );
			splitPhotoUI.assignTextures( splitPhotoUI.m_GLAnimationPrimarySrcTextCoords, primarySrcTextCoords );
			splitPhotoUI.assignTextures( splitPhotoUI.m_GLAnimationPrimaryDstTextCoords, primaryDstTextCoords );
			splitPhotoUI.assignTextures( splitPhotoUI.m_GLAnimationSecondarySrcTextCoords, secondarySrcTextCoords );
			splitPhotoUI.assignTextures( splitPhotoUI.m_GLAnimationSecondaryDstTextCoords, secondaryDstTextCoords );
		}
		else {
			// With no animation there is no geometry to copy; the freshly built models are simply
			// drawn under state DrawOnce.
			splitPhotoUI.m_GLAnimationState = AnimationState.DrawOnce;
		}

		// The type is stored last in both branches, after the state and geometry have been
		// written.
		splitPhotoUI.m_GLAnimationType = animationType;
	}
}
