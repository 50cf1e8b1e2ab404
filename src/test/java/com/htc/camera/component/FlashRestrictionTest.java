/*
 * Sends a sticky battery broadcast at level 5 of 100 and waits for the bubble toast to show the
 * battery hint. It then checks that the flash button is disabled and that the hint fits on one
 * line.
 */
package com.htc.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.start.StartCamera;

import org.junit.Test;

/** A low battery disables the flash button, and the bubble toast tells why on one readable line. */
public class FlashRestrictionTest extends StartCamera.Started
{
	@Test
	public void lowBatteryDisablesFlashWithReadableHint() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		// Sticky, so receivers registered after the send still get it; level 5 on scale 100 is 5%.
		m_Application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 100).putExtra("temperature", 300));
		String hint = camera.getString(R.string.flash_disable_hint_battery_power);
		// contentEquals is used because getText returns a CharSequence, not a String.
		assertTrue(runUntil(() -> hint.contentEquals(bubbleText(camera).getText()), 3000));
		runUntil(() -> false, 500);
		assertFalse(camera.findViewById(R.id.flash_button).isEnabled());
		assertEquals(1, bubbleText(camera).getLineCount());
	}

	private static TextView bubbleText(HTCCamera camera)
	{
		ViewGroup bubble = camera.findViewById(R.id.bubbletoast_root);
		// When no bubble is shown, returns a fresh empty TextView, so the text check just fails
		// until the bubble appears instead of throwing.
		return bubble != null && bubble.isShown() ? (TextView) bubble.getChildAt(0) : new TextView(camera);
	}
}
