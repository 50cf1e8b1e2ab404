/*
 * Declares the barcode service: decoding a camera frame within a crop rectangle, given either as
 * raw bytes with its camera or as a YuvImage, and opening landing or medicine pages for a URL
 * inside an activity.
 */
package com.taobao.tae.sdk.api;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.taobao.ma.common.result.MaResult;
import com.taobao.tae.sdk.callback.FailureCallback;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

/**
 * 条码服务 
 *
 */
public interface MaService {

	MaResult decode(byte[] data, Camera mCamera, Rect mCropRect );
	MaResult decode(YuvImage image,Rect cropRect);
	void showLandingPage(Activity activity, FailureCallback failureCallback,
                               TaeWebViewUiSettings webViewUiSettings, String url);
	void showMedicinePage(Activity activity, FailureCallback failureCallback,
                               TaeWebViewUiSettings webViewUiSettings, String url);

}
