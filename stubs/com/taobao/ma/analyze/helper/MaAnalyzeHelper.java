/*
 * Stands in for the Taobao code-scanning SDK's code analysis: 2D codes are QR, retail barcodes
 * (EAN/UPC) are PRODUCT and other barcodes EXPRESS.
 */
package com.taobao.ma.analyze.helper;

import com.google.zxing.BarcodeFormat;
import com.taobao.ma.common.result.MaType;
import com.taobao.ma.common.result.MaWapperResult;

public class MaAnalyzeHelper {

	public static MaType getMaType(MaWapperResult mwr) {
		switch (BarcodeFormat.values()[mwr.type]) {
			case QR_CODE:
			case DATA_MATRIX:
			case AZTEC:
			case PDF_417:
			case MAXICODE:
				return MaType.QR;
			case EAN_13:
			case EAN_8:
			case UPC_A:
			case UPC_E:
				return MaType.PRODUCT;
			default:
				return MaType.EXPRESS;
		}
	}

	public static boolean isQrCode(int type, MaType maType) {
		return type == BarcodeFormat.QR_CODE.ordinal() && maType == MaType.QR;
	}
}
