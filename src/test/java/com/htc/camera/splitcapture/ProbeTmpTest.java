package com.htc.camera.splitcapture;

import com.htc.camera.CameraEntry;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTmpTest {
	@Test
	public void probe() throws Exception {
		try {
			HTCCamera c = Robolectric.buildActivity(CameraEntry.class).create().get();
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			for (Object o : c.getComponentManager().getComponents(Component.class)) System.out.println("PROBE comp " + o);
			System.out.println("PROBE sm=" + c.getComponentManager().getComponent(com.htc.camera.component.ISettingsManager.class));
			com.htc.camera.capturemode.ICaptureModeManager m = c.getComponentManager().getComponent(com.htc.camera.capturemode.ICaptureModeManager.class);
			System.out.println("PROBE cmm=" + m);
			if (m != null) System.out.println("PROBE list=" + m.captureModeList.getValue());
			System.out.println("PROBE cdt=" + c.getComponentManager().getComponent(com.htc.camera.component.ICountDownTimer.class));
			System.out.println("PROBE ctc=" + c.getCameraThread().getComponentManager().getComponents(Component.class));
		} catch (Throwable t) {
			System.out.println("PROBE failed " + t);
			t.printStackTrace(System.out);
		}
	}
}
