/*
 * Stands in for the Taobao TAE SDK entry point. Its sign-in and shopping server is not rebuilt:
 * initialisation answers success through the caller's callback, and the shopping pages answer
 * through the caller's failure callback. Codes in camera frames are decoded with ZXing.
 */
package com.taobao.tae.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taobao.ma.analyze.helper.MaAnalyzeHelper;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaWapperResult;
import com.taobao.ma.qr.parser.MaQrParSer;
import com.taobao.tae.sdk.api.MaService;
import com.taobao.tae.sdk.callback.FailureCallback;
import com.taobao.tae.sdk.callback.InitResultCallback;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

public class TaeSDK {

	private static final MaService MA_SERVICE = new ZXingMaService();

	/** The environment picks the Taobao servers, which are not used here. */
	public static void setEnvIndex(int index) {
	}

	public static void asyncInit(Context context, final InitResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	public static <T> T getService(Class<T> type) {
		return type.isInstance(MA_SERVICE) ? type.cast(MA_SERVICE) : null;
	}

	private static final class ZXingMaService implements MaService {

		@Override
		public MaResult decode(byte[] data, Camera mCamera, Rect mCropRect) {
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			return decode(new YuvImage(data, ImageFormat.NV21, size.width, size.height, null), mCropRect);
		}

		@Override
		public MaResult decode(YuvImage image, Rect cropRect) {
			Rect area = new Rect(0, 0, image.getWidth(), image.getHeight());
			if (cropRect != null && !area.intersect(cropRect)) {
				return null;
			}
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getYuvData(),
					image.getWidth(), image.getHeight(), area.left, area.top, area.width(), area.height(), false);
			try {
				Result code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
				MaWapperResult mwr = new MaWapperResult(code.getBarcodeFormat().ordinal(), code.getText());
				MaResult result = new MaQrParSer().decode(mwr);
				return (result != null ? result : new MaResult(MaAnalyzeHelper.getMaType(mwr), mwr.strCode));
			} catch (ReaderException e) {
				return null;
			}
		}

		@Override
		public void showLandingPage(Activity activity, FailureCallback failureCallback,
				TaeWebViewUiSettings webViewUiSettings, String url) {
			failureCallback.onFailure(-1, "Shopping page not available");
		}

		@Override
		public void showMedicinePage(Activity activity, FailureCallback failureCallback,
				TaeWebViewUiSettings webViewUiSettings, String url) {
			failureCallback.onFailure(-1, "Medicine page not available");
		}
	}
}
