package com.htc.camera.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.camera.HTCCamera;
import com.htc.camera.start.StartCamera;

import org.junit.Test;

/** A quick tip that the user dismissed stays hidden; the tips not yet shown still show. */
public class QuickTipsTest extends StartCamera.Started
{
	@Test
	public void dismissedTipHidesOnlyItself() throws Exception
	{
		assertTrue(open());
		QuickTipsUI tips = (QuickTipsUI) ((HTCCamera) m_Activity).getComponentManager().getComponent("QuickTipsUI");
		assertTrue(tips.queryTipsNeverShown("com.htc.camera.gridmenu"));
		tips.disableQuickTips("com.htc.camera.gridmenu");
		assertFalse(tips.queryTipsNeverShown("com.htc.camera.gridmenu"));
		assertTrue("another tip hidden too", tips.queryTipsNeverShown("com.htc.camera.settings"));
	}
}
