/*
 * Stands in for the Taobao code-scanning SDK's decode result: the code's type and text.
 */
package com.taobao.ma.common.result;

public class MaResult {
	private final MaType type;
	private final String text;

	public MaResult(MaType type, String text) {
		this.type = type;
		this.text = text;
	}

	public MaType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return type + ":" + text;
	}
}
