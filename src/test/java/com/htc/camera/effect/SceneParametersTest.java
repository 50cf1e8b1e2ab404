package com.htc.camera.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.start.StartCamera;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A scene chosen in the effect manager reaches the camera as its scene-mode parameter, through the
 * scene controller proxy and the camera thread's scene controller, stays after the preview
 * restarts, and the auto scene sets it back.
 */
public class SceneParametersTest extends StartCamera.Started
{
	@Test
	public void sceneSetsSceneMode() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		IEffectManager effects = camera.getComponentManager().getComponent(IEffectManager.class);
		assertTrue(effects.setCurrentScene(LandscapeEffect.class));
		assertEquals("landscape", sceneMode(camera.getCameraThread(), false));
		// The scene stays after the preview restarts.
		assertEquals("landscape", sceneMode(camera.getCameraThread(), true));
		assertTrue(effects.setCurrentScene(AutoScene.class));
		assertEquals("auto", sceneMode(camera.getCameraThread(), false));
	}

	/** The camera's scene-mode once the camera thread has done what is queued, after a preview restart if asked. */
	private String sceneMode(CameraThread thread, boolean restartPreview) throws Exception
	{
		// Queued behind the scene change on the camera thread, so the read sees it.
		FutureTask<String> task = new FutureTask<>(() -> {
			if (restartPreview)
				thread.restartPreview(null);
			return thread.getCameraController().getCamera().getParameters().getSceneMode();
		});
		assertTrue(thread.invokeAsync(task));
		runUntil(task::isDone, 10000);
		// The task should be done by now; if the wait gave up, the 1 ms timeout throws rather than
		// blocking.
		return task.get(1, TimeUnit.MILLISECONDS);
	}
}
