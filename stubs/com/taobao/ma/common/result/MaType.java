/*
 * Stands in for the Taobao code-scanning SDK's code types.
 */
package com.taobao.ma.common.result;

public enum MaType {
	PRODUCT, EXPRESS, MEDICINE, QR, TB_4G, TB_ANTI_FAKE
}
