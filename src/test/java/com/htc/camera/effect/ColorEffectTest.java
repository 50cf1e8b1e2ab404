/*
 * Reads the effect names the effect manager lists and selects the sepia effect. It then reads the
 * colour effect back from the camera's parameters on the camera thread.
 */
package com.htc.camera.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The effect list offers the colour effects in the camera's effect-values, and the chosen one becomes the camera's effect. */
public class ColorEffectTest extends StartCamera.Started
{
	@Test
	public void cameraColourEffectsAreOffered() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		IEffectManager effects = camera.getComponentManager().getComponent(IEffectManager.class);
		List<String> names = new ArrayList<>();
		for (EffectBase effect : effects.effectList.getValue())
			names.add(effect.getName());
		// Compared as a list, so both the order and the count of the offered effects matter.
		assertEquals(Arrays.asList("none", "mono", "vintage-sepia", "negative"), names);
		assertTrue(effects.setCurrentEffect(SepiaEffect.class));
		CameraThread thread = camera.getCameraThread();
		// getParameters runs inside a FutureTask on the camera thread, where the camera controller
		// is used; the test thread only waits for it.
		FutureTask<String> task = new FutureTask<>(() -> thread.getCameraController().getCamera().getParameters().getColorEffect());
		assertTrue(thread.invokeAsync(task));
		// runUntil keeps the test's loopers turning while the camera thread works. The 1 ms get
		// then only collects the result, and throws a timeout if the task never finished.
		runUntil(task::isDone, 10000);
		// The effect named vintage-sepia reaches the camera as the parameter value sepia.
		assertEquals("sepia", task.get(1, TimeUnit.MILLISECONDS));
	}
}
