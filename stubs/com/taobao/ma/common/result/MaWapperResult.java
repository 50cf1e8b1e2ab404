/*
 * Stands in for the Taobao code-scanning SDK's raw decode: the symbology (here the ordinal of
 * ZXing's BarcodeFormat) and the decoded text.
 */
package com.taobao.ma.common.result;

public class MaWapperResult {
	public final int type;
	public final String strCode;

	public MaWapperResult(int type, String strCode) {
		this.type = type;
		this.strCode = strCode;
	}
}
