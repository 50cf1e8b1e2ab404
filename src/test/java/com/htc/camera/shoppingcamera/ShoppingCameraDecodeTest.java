package com.htc.camera.shoppingcamera;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.api.MaService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A QR code in an NV21 preview frame is decoded as the shopping camera does it: the frame, the
 * camera and the scan area go to MaService.decode, which hands the frame to ZXing. The plain
 * Application keeps the camera app's start out of this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShoppingCameraDecodeTest {

	@Test
	public void qrCodeInPreviewFrameGivesItsText() throws Exception {
		String text = "https://example.com/item?id=42";
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 0xFF);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (qr.get(x, y)) {
					nv21[(top + y) * size.width + left + x] = 0;
				}
			}
		}

		MaResult result = TaeSDK.getService(MaService.class).decode(nv21, camera, new Rect(left, top, left + 300, top + 300));

		assertEquals(MaType.QR, result.getType());
		assertEquals(text, result.getText());
	}
}
