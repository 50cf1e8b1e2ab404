package com.htc.camera.shoppingcamera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.start.StandInCamera;
import com.htc.camera.start.StartCamera;
import com.taobao.ma.analyze.helper.MaAnalyzeHelper;
import com.taobao.ma.common.result.MaType;
import com.taobao.ma.common.result.MaWapperResult;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * On the China phone the shopping mode, picked from the mode list, asks the user to agree; then
 * ShoppingCameraController decodes each preview frame in the scan frame of ShoppingCameraUI: a
 * blank frame shows nothing, a QR code shows its text in the result dialog, and a code whose type
 * the SDK does not know shows nothing. The China phone's customization is read once per class
 * loader, so this class has its own sandbox.
 */
@Config(instrumentedPackages = "com.taobao")
public class ShoppingCameraDecodeTest extends StartCamera.Started
{
	/** The SDK's code analysis when it knows the type of no code, as for a kind of code newer than the SDK. */
	@Implements(MaAnalyzeHelper.class)
	public static class UnknownCodeTypes
	{
		/**
		 * This returns null for every result, as the SDK does for a type it does not know.
		 */
		@Implementation
		protected static MaType getMaType(MaWapperResult mwr)
		{
			return null;
		}
	}

	@BeforeClass
	public static void chinaPhone()
	{
		// The customization is read once per class loader, so the property is set before this
		// class's sandbox opens the camera.
		System.setProperty("start.device", "china");
	}

	@AfterClass
	public static void defaultPhone()
	{
		// The property is cleared so later classes start as the default phone.
		System.clearProperty("start.device");
	}

	@Test
	public void qrCodeInPreviewFrameShowsItsText() throws Exception
	{
		assertTrue(open());
		assertTrue(((HTCCamera) m_Activity).getComponentManager().getComponent(ICaptureModeManager.class).setCaptureMode("Shopping Capture Mode"));
		runUntil(() -> false, 1000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> false, 1500);
		feedFrame(null);
		// The latest dialog is still the dismissed agreement, so no result dialog opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		feedFrame("https://example.com/item?id=42");
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing() && shows(result.getWindow().getDecorView(), "https://example.com/item?id=42"));
	}

	@Test
	@Config(shadows = UnknownCodeTypes.class)
	public void codeOfUnknownTypeShowsNothing() throws Exception
	{
		assertTrue(open());
		assertTrue(((HTCCamera) m_Activity).getComponentManager().getComponent(ICaptureModeManager.class).setCaptureMode("Shopping Capture Mode"));
		runUntil(() -> false, 1000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> false, 1500);
		feedFrame("https://example.com/item?id=42");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Hands the camera thread's preview callback a white NV21 frame with a QR code of the text in its centre, or none. */
	private void feedFrame(String text) throws Exception
	{
		CameraThread thread = ((HTCCamera) m_Activity).getCameraThread();
		Camera camera = thread.getCameraController().getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full Y plane followed by interleaved VU at quarter resolution. For 1920x1080
		// that is 2,073,600 + 1,036,800 = 3,110,400 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 0xFF);
		// Chroma 0x80 is neutral, so the frame is plain white.
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
		if (text != null)
		{
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					nv21[(size.height / 2 - 150 + y) * size.width + size.width / 2 - 150 + x] = (byte) (qr.get(x, y) ? 0 : 0xFF);
		}
		StandInCamera device = Shadow.extract(camera);
		// The preview callback is run on the camera thread. task.get rethrows whatever it threw.
		FutureTask<Void> task = new FutureTask<>(() -> device.invokePreviewCallback(nv21), null);
		thread.invokeAsync(task);
		runUntil(task::isDone, 10000);
		task.get();
		// The condition never holds, so this leaves 800 ms for the result dialog to show.
		runUntil(() -> false, 800);
	}

	private static boolean shows(View view, String text)
	{
		// The search is depth-first, and it keeps scanning after a match.
		boolean shown = (view instanceof TextView && text.contentEquals(((TextView) view).getText()));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			shown |= shows(((ViewGroup) view).getChildAt(i), text);
		return shown;
	}
}
